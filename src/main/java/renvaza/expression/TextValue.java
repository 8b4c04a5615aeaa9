package renvaza.expression;

import renvaza.AlarmVariable;
import renvaza.RenvaZa;
import renvaza.monitor.VisuMonitor;

/**
 * A variable reference. Its value is the polled value of the variable; a name that is no variable
 * (the name of a visualisation to zoom to) is its own value.
 */
public class TextValue extends DataValue {

  public TextValue(String name) {
    super(name);
  }

  public int getKind() {
    return 2;
  }

  /** The name as the variable tables keep it: trimmed, lower case, without a leading '.' */
  public String getVariableName() {
    return normalize(text);
  }

  static String normalize(String name) {
    String key = name.trim().toLowerCase();
    // " .Main.Var " gives "main.var".
    return key.startsWith(".") ? key.substring(1) : key;
  }

  protected AlarmVariable getVariable() {
    VisuMonitor monitor = RenvaZa.getOnlineLayer();
    // With no online layer there is no variable, and the name text is the value.
    return monitor == null ? null : monitor.getVariableByName(getVariableName());
  }

  public Object getValue() {
    AlarmVariable variable = getVariable();
    return variable == null ? text : variable.getTypedValue();
  }

  public Number getNumber() {
    AlarmVariable variable = getVariable();
    // A variable gives its number directly. Any other name is parsed as text.
    return variable == null ? super.getNumber() : variable.getNumberValue();
  }
}
