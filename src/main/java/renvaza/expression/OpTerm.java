/*
 * Evaluates one operator of a postfix expression. The constructor maps the text to a row of NAMES,
 * and that row index decides how many operands apply takes from the evaluation stack and which of
 * binary, unary or ternary computes the result. Operands are read through getValue and getNumber,
 * and the result goes back on the stack as a ConstTerm, so the next operator reads it like a
 * constant. A failed computation gives null, which apply reports as 0.
 */
package renvaza.expression;

/**
 * An operator of IEC 61131-3, given by symbol or by name in any case. Comparisons and logic on
 * BOOL give a Boolean, arithmetic a number (integer while all operands are integers).
 */
public class OpTerm extends DataValue {

  /**
   * Each row holds the spellings of one operator, and the row index is the op code the switches
   * below test, so inserting or reordering rows shifts every case number and both bounds.
   */
  private static final String[][] NAMES = {
    {"+", "ADD"}, {"-", "SUB"}, {"*", "MUL"}, {"/", "DIV"}, {"MOD"}, {"**", "EXPT"},
    {"=", "EQ"}, {"<>", "NE"}, {"<", "LT"}, {"<=", "LE"}, {">", "GT"}, {">=", "GE"},
    {"&", "AND"}, {"OR"}, {"XOR"}, {"MAX"}, {"MIN"}, {"SHL"}, {"SHR"},
    {"NOT"}, {"NEG"}, {"ABS"}, {"SQRT"}, {"LN"}, {"LOG"}, {"EXP"},
    {"SIN"}, {"COS"}, {"TAN"}, {"ASIN"}, {"ACOS"}, {"ATAN"}, {"TRUNC"},
    {"SEL"}, {"LIMIT"}
  };

  // index into NAMES: below FIRST_UNARY two operands, below FIRST_TERNARY one, then three
  private static final int FIRST_UNARY = 19;
  private static final int FIRST_TERNARY = 33;

  /**
   * Stays -1 when the text matches no spelling, and apply then returns 0.
   */
  private int op = -1;

  public OpTerm(String text) {
    super(text);
    for (int i = 0; i < NAMES.length; i++) {
      for (int j = 0; j < NAMES[i].length; j++) {
        if (NAMES[i][j].equalsIgnoreCase(text.trim())) op = i;
      }
    }
  }

  public int getKind() {
    return 1;
  }

  /** An operator has no value of its own. */
  public Object getValue() {
    return null;
  }

  /**
   * Takes the operands stack[pos-n]..stack[pos-1], puts the result into stack[pos-n] and stack[0]
   * and returns the next free position; 0 for too few operands, an unknown operator or operands
   * it cannot compute.
   */
  public int apply(DataValue[] stack, int pos) {
    int n = op < 0 ? 0 : op < FIRST_UNARY ? 2 : op < FIRST_TERNARY ? 1 : 3;
    // Slot 0 holds the result, not an operand, so operands start at 1; with pos 2 a binary
    // operator finds only one operand and gives 0.
    if (op < 0 || pos - n < 1) return 0;
    Object result;
    try {
      result = n == 1 ? unary(stack[pos - 1]) : n == 2 ? binary(stack[pos - 2], stack[pos - 1])
          : ternary(stack[pos - 3], stack[pos - 2], stack[pos - 1]);
    } catch (ArithmeticException ex) {
      result = null;
    }
    if (result == null) return 0;
    // Example: operands in slots 1 and 2 with pos 3 puts the result in slot 1 and returns 2 as the
    // next free position.
    stack[pos - n] = new ConstTerm(result);
    stack[0] = stack[pos - n];
    return pos - n + 1;
  }

  private static boolean isIntegral(Number n) {
    return !(n instanceof Double || n instanceof Float);
  }

  private static Number integral(long value) {
    if (value >= Integer.MIN_VALUE && value <= Integer.MAX_VALUE) return new Integer((int) value);
    return new Long(value);
  }

  private static Number number(DataValue term) {
    try {
      return term.getNumber();
    } catch (NumberFormatException ex) {
      return null;
    }
  }

  private Object binary(DataValue left, DataValue right) {
    Object lv = left.getValue();
    Object rv = right.getValue();
    Number a = number(left);
    Number b = number(right);
    if (op >= 6 && op <= 11) {
      int c;
      // Two numbers compare numerically, so 10 > 9 holds; otherwise both values compare as text.
      if (a != null && b != null) c = Double.compare(a.doubleValue(), b.doubleValue());
      else if (lv != null && rv != null) c = lv.toString().compareTo(rv.toString());
      else return null;
      switch (op) {
        case 6: return Boolean.valueOf(c == 0);
        case 7: return Boolean.valueOf(c != 0);
        case 8: return Boolean.valueOf(c < 0);
        case 9: return Boolean.valueOf(c <= 0);
        case 10: return Boolean.valueOf(c > 0);
        default: return Boolean.valueOf(c >= 0);
      }
    }
    // AND, OR and XOR with a Boolean operand are logical; with two integers they fall through to
    // the bitwise cases below.
    if (op >= 12 && op <= 14 && (lv instanceof Boolean || rv instanceof Boolean)) {
      boolean x = left.getBooleanValue();
      boolean y = right.getBooleanValue();
      return Boolean.valueOf(op == 12 ? x && y : op == 13 ? x || y : x != y);
    }
    if (a == null || b == null) return null;
    // Example: 7 / 2 stays integral and gives 3, while 7.0 / 2 gives 3.5; an integer DIV or MOD by
    // 0 throws ArithmeticException, which apply turns into 0.
    boolean whole = isIntegral(a) && isIntegral(b);
    long x = a.longValue();
    long y = b.longValue();
    double dx = a.doubleValue();
    double dy = b.doubleValue();
    switch (op) {
      case 0: return whole ? integral(x + y) : (Number) new Double(dx + dy);
      case 1: return whole ? integral(x - y) : (Number) new Double(dx - dy);
      case 2: return whole ? integral(x * y) : (Number) new Double(dx * dy);
      case 3: return whole ? integral(x / y) : (Number) new Double(dx / dy);
      case 4: return whole ? integral(x % y) : (Number) new Double(dx % dy);
      case 5: return new Double(Math.pow(dx, dy));
      case 12: return whole ? (Object) integral(x & y) : Boolean.valueOf(dx != 0 && dy != 0);
      case 13: return whole ? (Object) integral(x | y) : Boolean.valueOf(dx != 0 || dy != 0);
      case 14: return whole ? (Object) integral(x ^ y) : Boolean.valueOf((dx != 0) != (dy != 0));
      // MAX and MIN return the operand itself, keeping its type.
      case 15: return dx >= dy ? a : b;
      case 16: return dx <= dy ? a : b;
      case 17: return integral(x << y);
      default: return integral(x >>> y);
    }
  }

  private Object unary(DataValue term) {
    Object v = term.getValue();
    // NOT negates a Boolean; on a number it inverts every bit of the long value, so NOT 0 gives
    // -1.
    if (op == 19 && v instanceof Boolean) return Boolean.valueOf(!((Boolean) v).booleanValue());
    Number a = number(term);
    if (a == null) return null;
    double d = a.doubleValue();
    switch (op) {
      case 19: return integral(~a.longValue());
      case 20: return isIntegral(a) ? integral(-a.longValue()) : (Number) new Double(-d);
      case 21: return isIntegral(a) ? integral(Math.abs(a.longValue())) : (Number) new Double(Math.abs(d));
      case 22: return new Double(Math.sqrt(d));
      case 23: return new Double(Math.log(d));
      case 24: return new Double(Math.log(d) / Math.log(10));
      case 25: return new Double(Math.exp(d));
      case 26: return new Double(Math.sin(d));
      case 27: return new Double(Math.cos(d));
      case 28: return new Double(Math.tan(d));
      case 29: return new Double(Math.asin(d));
      case 30: return new Double(Math.acos(d));
      case 31: return new Double(Math.atan(d));
      // TRUNC drops the fraction, so 3.7 gives 3.
      default: return integral(a.longValue());
    }
  }

  private Object ternary(DataValue first, DataValue second, DataValue third) {
    // SEL takes G, IN0, IN1: a false selector picks the second operand, a true one the third.
    if (op == 33) return (first.getBooleanValue() ? third : second).getValue();
    Number mn = number(first);
    Number in = number(second);
    Number mx = number(third);
    if (mn == null || in == null || mx == null) return null;
    // LIMIT takes MN, IN, MX and clamps IN: LIMIT(0, 12, 10) gives 10, returned in the bound's own
    // type.
    if (in.doubleValue() < mn.doubleValue()) return mn;
    return in.doubleValue() > mx.doubleValue() ? mx : in;
  }
}
