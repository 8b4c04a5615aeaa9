package renvaza.expression;

import java.util.Enumeration;
import java.util.Hashtable;

import renvaza.AlarmVariable;
import renvaza.VisuPage;
import renvaza.VisuParent;
import renvaza.chart.ControlElement;
import renvaza.chart.ControlPart;

/**
 * A placeholder of a referenced visualisation. It stands for the replacement that the reference
 * element's placeholder entries, or the matching table of a zoom "NAME(a:=b)", give its name.
 * With asVariable true the replacement names a variable whose value is used, with asVariable
 * false (text formats) the replacement text itself is the value.
 */
public class PlaceholderTerm extends TextValue {

  private ControlPart owner;

  private boolean asVariable;

  public PlaceholderTerm(String name, ControlPart owner) {
    this(name, owner, true);
  }

  public PlaceholderTerm(String name, ControlPart owner, boolean asVariable) {
    super(name);
    this.owner = owner;
    this.asVariable = asVariable;
  }

  public int getKind() {
    return 3;
  }

  /** The replacement, looked up from the owner's page outward; the placeholder text if none */
  String getReplacement() {
    // Both lookups use the trimmed name.
    String key = text.trim();
    VisuPage page = owner == null ? null : owner.getPage();
    while (page != null) {
      VisuParent parent = page.getParent();
      String replacement = null;
      // An entry of the reference element wins over the matching table of the same page.
      if (parent instanceof ControlElement) replacement = ((ControlElement) parent).getPlaceholderEntry(key);
      Hashtable matching = page.getMatchingTable();
      // Table names are compared ignoring case. The first match in enumeration order is kept.
      for (Enumeration en = matching == null ? null : matching.keys(); en != null && en.hasMoreElements();) {
        Object name = en.nextElement();
        if (replacement == null && name.toString().equalsIgnoreCase(key)) replacement = matching.get(name).toString();
      }
      if (replacement != null) return replacement;
      // Moves outward to the page that holds the reference element. Lookup stops at a page whose
      // parent is no ControlElement.
      page = parent instanceof ControlElement ? ((ControlElement) parent).getPage() : null;
    }
    // Without a replacement, the trimmed name is used.
    return key;
  }

  public String getVariableName() {
    return normalize(getReplacement());
  }

  protected AlarmVariable getVariable() {
    // With asVariable false, no variable is looked up, so getValue returns the replacement text.
    return asVariable ? super.getVariable() : null;
  }

  public Object getValue() {
    AlarmVariable variable = getVariable();
    return variable == null ? getReplacement() : variable.getTypedValue();
  }

  public DataValue resolve(ControlPart part) {
    // A new term bound to the part, so each copy resolves against its own page.
    return new PlaceholderTerm(text, part, asVariable);
  }
}
