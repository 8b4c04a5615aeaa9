package renvaza.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Dimension;
import java.awt.Rectangle;

import org.junit.Rule;
import org.junit.Test;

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
    assertTrue(r + " in " + area, r.x >= 0 && r.y >= 0 && r.x + r.width <= area.width && r.y + r.height <= area.height);
    assertEquals(400 * p.getScale(), r.width, 1);
    assertEquals(283 * p.getScale(), r.height, 1);
    // the Close button, at 320,215 60x20 unscaled, stays inside the dialog
    Rectangle close = p.getComponent(6).getBounds();
    assertTrue(close + " in " + r, close.x + close.width <= r.width && close.y + close.height <= r.height);
  }
}
