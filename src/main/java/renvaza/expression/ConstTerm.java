package renvaza.expression;

import renvaza.AlarmVariable;

/**
 * A constant: TRUE/FALSE, an integer, a decimal number, a 'quoted' text, or a name of an
 * enumeration symbol (AlarmVariable.addSymbol). Any other text is its own value.
 */
public class ConstTerm extends DataValue {

  private Object value;

  /** The empty constant: it has no value. */
  public ConstTerm() {
    super("");
  }

  public ConstTerm(String text) {
    super(text);
    value = parse(text);
  }

  /** A computed result, as OpTerm leaves it on the stack */
  ConstTerm(Object value) {
    super(String.valueOf(value));
    this.value = value;
  }

  private static Object parse(String text) {
    if (text.equalsIgnoreCase("TRUE")) return Boolean.TRUE;
    if (text.equalsIgnoreCase("FALSE")) return Boolean.FALSE;
    // Needs length above 1 so that a lone "'" is not read as quoted. "''" gives the empty text.
    if (text.length() > 1 && text.startsWith("'") && text.endsWith("'")) {
      return text.substring(1, text.length() - 1);
    }
    try {
      long number = Long.parseLong(text);
      // Values that fit an int become Integer; "3000000000" becomes a Long.
      if (number >= Integer.MIN_VALUE && number <= Integer.MAX_VALUE) return new Integer((int) number);
      return new Long(number);
    } catch (NumberFormatException ex) {
    }
    try {
      // The last character must be a digit, so texts that Double also accepts, like "NaN",
      // "Infinity" or "1d", stay unparsed and are looked up as symbols.
      if (text.length() > 0 && Character.isDigit(text.charAt(text.length() - 1))) return new Double(text);
    } catch (NumberFormatException ex) {
    }
    // null marks text that is resolved on each read: a symbol if one exists, or else the text
    // itself.
    return null;
  }

  public int getKind() {
    return 0;
  }

  public Object getValue() {
    // The empty constant, and any parsed value, skip the symbol lookup.
    if (value != null || text.length() == 0) return value;
    Object symbol = AlarmVariable.findSymbolObject(text);
    return symbol != null ? symbol : text;
  }

  public Number getNumber() {
    // Unparsed text may name a symbol with a numeric value; try that before parsing the text.
    if (value == null && text.length() > 0) {
      Number symbol = AlarmVariable.findSymbolNumber(text);
      if (symbol != null) return symbol;
    }
    return super.getNumber();
  }
}
