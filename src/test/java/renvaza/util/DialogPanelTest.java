/*
 * Uses the Dialogs rule to start the program in a 320x240 window, which is smaller than the
 * dialogs. It checks that an opened dialog is scaled down to fit along with its controls, and that
 * the keyboard dialog types a less-than sign. It also checks that a list of element actions keeps
 * running after one that did nothing.
 */
package renvaza.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Rectangle;
import java.util.Arrays;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;

import renvaza.RenvaZa;

/** The dialogs in a window smaller than they are. */
public class DialogPanelTest {

  @Rule
  public final Dialogs d = new Dialogs("320,240");   // SIZE

  @Test
  public void dialogShrinksToFitTheWindowWithItsControls() throws Exception {
    d.run("INTERN LOGINCONFIG");
    LoginConfigPanel p = d.panel(LoginConfigPanel.class);
    Dimension area = d.visu.getSize();
    Rectangle r = p.getBounds();
    // The dialog's bounds must lie wholly within the window, and the message prints both
    // rectangles if they do not.
    assertTrue(r + " in " + area, r.x >= 0 && r.y >= 0 && r.x + r.width <= area.width && r.y + r.height <= area.height);
    // Width and height must be 400 and 283 times the dialog's scale, within one pixel for
    // rounding.
    assertEquals(400 * p.getScale(), r.width, 1);
    assertEquals(283 * p.getScale(), r.height, 1);
    // the Close button, at 320,215 60x20 unscaled, stays inside the dialog
    Rectangle close = p.getComponent(6).getBounds();
    // The seventh child's bounds are relative to the dialog, so they must end within its own width
    // and height.
    assertTrue(close + " in " + r, close.x + close.width <= r.width && close.y + close.height <= r.height);
  }

  // keyboard dialog and element actions

  @Test
  public void lessThanKeyOfTheKeyboardTypesItsSign() throws Exception {
    // Runs on the AWT thread and must open a KeypadPanel for plc_prg.stext, which the next line
    // looks up.
    EventQueue.invokeAndWait(() -> d.visu.openPanel(2, new Vector(Arrays.asList("Text", "", "", "x", RenvaZa.getOnlineLayer().getVariableByName("plc_prg.stext")))));
    KeypadPanel p = d.panel(KeypadPanel.class);
    d.press(p, "b");
    // < must type its own sign rather than act as a control key, giving b<.
    d.press(p, "<");
    assertEquals("b<", p.getValue());
  }

  @Test
  public void actionsAfterOneThatDidNothingStillRun() throws Exception {
    UserEntryList actions = new UserEntryList();
    // The link action does nothing here, and the language dialog queued after it must still open.
    actions.addAction(new VectorUtil(VectorUtil.INTERN, null, null, "INTERN LINK http://localhost/x", true));
    actions.addAction(new VectorUtil(VectorUtil.INTERN, null, null, "INTERN LANGUAGEDIALOG", true));
    EventQueue.invokeAndWait(() -> actions.execute(d.visu, null, true));
    assertNotNull(d.panel(LanguagePanel.class));
  }
}
