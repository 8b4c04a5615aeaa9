package renvaza.expression;

import renvaza.chart.ControlPart;

/**
 * One term of an expression. An expression is a Vector of terms in postfix order (constants,
 * variables and placeholders push a value, an operator takes its operands), evaluated by
 * VectorUtil.resolveValue.
 */
public abstract class DataValue {

  protected String text;

  protected DataValue(String text) {
    this.text = text;
  }

  /** 0 constant, 1 operator, 2 variable, 3 placeholder */
  public abstract int getKind();

  /** The current value: Boolean, Integer, Long, Float, Double or String; null if there is none. */
  public abstract Object getValue();

  /** The value as a number: a Boolean counts 1 or 0, numeric text is parsed; null if not numeric. */
  public Number getNumber() {
    Object value = getValue();
    if (value instanceof Number) return (Number) value;
    // TRUE counts 1 and FALSE counts 0, so logic results can take part in arithmetic.
    if (value instanceof Boolean) return new Integer(((Boolean) value).booleanValue() ? 1 : 0);
    if (value != null) {
      try {
        // Surrounding blanks are ignored: " 2.5 " gives 2.5.
        return new Double(value.toString().trim());
      } catch (NumberFormatException ex) {
      }
    }
    return null;
  }

  /** true for a true Boolean or a number other than 0 */
  public boolean getBooleanValue() {
    Object value = getValue();
    if (value instanceof Boolean) return ((Boolean) value).booleanValue();
    Number number = getNumber();
    // A value that is not numeric counts as false.
    return number != null && number.doubleValue() != 0;
  }

  /** The term as it stands for the given element (a copy of an element gets its own placeholders). */
  public DataValue resolve(ControlPart part) {
    // Only terms bound to an element return a new term; all others are shared between copies as
    // they are.
    return this;
  }

  public String toString() {
    return text;
  }
}
