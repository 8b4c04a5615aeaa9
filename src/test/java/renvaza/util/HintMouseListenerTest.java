/*
 * Opens the login configuration through the Dialogs rule and clicks its first text field. It then
 * checks that the keypad panel this brings up writes its text into that field only when closed
 * with Ok, while Esc leaves the field's "admin" as it was. Either way the keypad panel must be
 * gone afterwards, and the same configuration panel must still be open.
 */
package renvaza.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.awt.EventQueue;
import java.awt.TextField;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import org.junit.Rule;
import org.junit.Test;

/** KEYPADINDIALOGS: a click into a dialog's text field opens the on-screen keyboard over the dialog. */
public class HintMouseListenerTest {

  @Rule
  public final Dialogs d = new Dialogs("800,600", "200", "FALSE", "FALSE", "FALSE", "false", "true");   // KEYPADINDIALOGS

  /**
   * Runs every mouse listener of the field by hand on the event thread and waits for them to
   * return, using a single click at (5,5) with no modifiers.
   */
  private void click(final TextField field) throws Exception {
    EventQueue.invokeAndWait(new Runnable() {
      public void run() {
        MouseListener[] l = field.getMouseListeners();
        for (int i = 0; i < l.length; i++) l[i].mouseClicked(new MouseEvent(field, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false));
      }
    });
  }

  @Test
  public void keyboardValueGoesIntoTheClickedFieldOnOkOnly() throws Exception {
    d.run("INTERN LOGINCONFIG");
    LoginConfigPanel config = d.panel(LoginConfigPanel.class);
    TextField username = Dialogs.fields(config)[0];
    click(username);
    KeypadPanel keypad = d.panel(KeypadPanel.class);
    Dialogs.fields(keypad)[0].setText("other");
    d.press(keypad, "Esc");
    assertEquals("admin", username.getText());
    assertNull(d.panel(KeypadPanel.class));

    click(username);
    keypad = d.panel(KeypadPanel.class);
    Dialogs.fields(keypad)[0].setText("chief");
    d.press(keypad, "Ok");
    assertEquals("chief", username.getText());
    assertNull(d.panel(KeypadPanel.class));
    assertSame(config, d.panel(LoginConfigPanel.class));
  }
}
