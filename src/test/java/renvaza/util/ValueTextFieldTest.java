/*
 * Feeds single key presses straight into ValueTextField.keyPressed. It checks that '%' on VK_5
 * keeps the caret at 1, and that Shift on the field built full with "abcd" leaves its text
 * unchanged.
 */
package renvaza.util;

import static org.junit.Assert.assertEquals;

import java.awt.event.KeyEvent;

import org.junit.Test;

/** Keys pressed in the text field over an element, before the value is sent. */
public class ValueTextFieldTest {

  private static void press(ValueTextField field, int code, char c) {
    field.keyPressed(new KeyEvent(field, KeyEvent.KEY_PRESSED, 0, 0, code, c));
  }

  @Test
  public void percentSignLeavesTheCaretWhereItIs() {
    ValueTextField field = new ValueTextField("ab", 10, false, null, "value", "v", "", null);
    field.setCaretPosition(1);
    press(field, KeyEvent.VK_5, '%');
    assertEquals(1, field.getCaretPosition());
  }

  @Test
  public void shiftOnAFullTruncatingFieldKeepsTheText() {
    ValueTextField field = new ValueTextField("abcd", 4, true, null, "value", "v", "", null);
    press(field, KeyEvent.VK_SHIFT, KeyEvent.CHAR_UNDEFINED);
    assertEquals("abcd", field.getText());
  }
}
