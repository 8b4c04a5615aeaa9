/*
 * Checks the stack evaluation of postfix expressions made of ConstTerm and OpTerm objects.
 * VectorUtil.resolveValue reduces the term vector to one DataValue, and value turns a null result
 * into null, which stands for an expression with no value.
 */
package renvaza.expression;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Vector;

import org.junit.Test;

import renvaza.AlarmVariable;
import renvaza.util.VectorUtil;

public class OpTermTest {

  /** the terms of a postfix expression, as VisualParser builds them from const and op tags */
  static Vector expr(String postfix) {
    Vector terms = new Vector();
    String[] parts = postfix.split(" ");
    for (int i = 0; i < parts.length; i++) {
      // A token that starts with op: becomes an operator named by the rest of it, in the case it
      // was written. Every other token becomes a constant, so no token may contain a space.
      boolean op = parts[i].startsWith("op:");
      terms.addElement(op ? (DataValue) new OpTerm(parts[i].substring(3)) : new ConstTerm(parts[i]));
    }
    return terms;
  }

  static Object value(String postfix) {
    DataValue result = VectorUtil.resolveValue(expr(postfix));
    return result == null ? null : result.getValue();
  }

  @Test
  public void operatorsChainOnTheStack() {
    // 1 2 + gives 3, and then 3 3 * gives 9. Likewise 10 4 SUB gives 6 and 6 3 div gives 2, so
    // upper-, lower- and mixed-case operator names are all accepted.
    assertEquals(new Integer(9), value("1 2 op:+ 3 op:*"));
    assertEquals(new Integer(2), value("10 4 op:SUB 3 op:div"));
    assertEquals(new Double(3.5), value("7.0 2 op:/"));
    assertEquals(Boolean.TRUE, value("3 4 op:lt TRUE op:And"));
    // SEL with TRUE picks the second value, 5. LIMIT takes min 0, input 12 and max 10 and clamps
    // 12 to 10.
    assertEquals(new Integer(5), value("TRUE 4 5 op:SEL"));
    assertEquals(new Integer(10), value("0 12 10 op:LIMIT"));
  }

  @Test
  public void enumerationSymbolCompares() {
    AlarmVariable.addSymbol("OpTermTestRed", "2");
    assertEquals(Boolean.TRUE, value("OpTermTestRed 2 op:="));
  }

  @Test
  public void tooFewOperandsGiveNoValue() {
    // + needs two operands and SEL three, so an expression one short yields null rather than an
    // exception.
    assertNull(value("1 op:+"));
    assertNull(value("TRUE 4 op:SEL"));
  }

  @Test
  public void unknownOperatorOrUncomputableOperandsGiveNoValue() {
    // An unknown operator name, division by zero and a quoted string in arithmetic each give null
    // as well.
    assertNull(value("1 2 op:PLUS"));
    assertNull(value("1 0 op:/"));
    assertNull(value("'text' 1 op:+"));
  }
}
