/*
 * Runs the program through the Dialogs rule, which starts it before each test and stops it after.
 * It then inspects the HTML panes that VisuErrorHandler and the page loader put over the
 * visualisation. panes collects the visible containers whose first child is a JEditorPane, so the
 * tests can count the shown pages and read their text. Each call that changes the panes goes
 * through EventQueue.invokeAndWait, so the AWT thread has finished with it before the assertions
 * look.
 */
package renvaza.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.util.Vector;

import javax.swing.JEditorPane;

import org.junit.Rule;
import org.junit.Test;

import renvaza.util.Dialogs;
import renvaza.util.XYConstraints;

/** The HTML pane that shows the error pages of error_ini.xml over the visualisation. */
public class ErrorPageTest {

  @Rule
  public final Dialogs d = new Dialogs();

  /** The editors of the HTML panes shown over the visualisation. */
  private Vector panes() {
    Vector v = new Vector();
    Component[] comps = d.visu.getComponents();
    // Only direct children of the visualisation are checked. A hidden container is left out, so a
    // pane that is still present but hidden counts as gone.
    for (int i = 0; i < comps.length; i++) {
      if (comps[i] instanceof Container && ((Container) comps[i]).getComponentCount() > 0
          && ((Container) comps[i]).getComponent(0) instanceof JEditorPane && comps[i].isVisible()) {
        v.addElement(((Container) comps[i]).getComponent(0));
      }
    }
    return v;
  }

  @Test
  public void plcErrorPageIsShownReadOnlyUntilCleared() throws Exception {
    final VisuErrorHandler errors = new VisuErrorHandler();
    EventQueue.invokeAndWait(new Runnable() {
      public void run() {
        // Setting the PLC error state shows that error's page from error_ini.xml.
        errors.setErrorNumber(VisuErrorHandler.STATE_PLC_ERROR);
      }
    });
    assertEquals(1, panes().size());
    JEditorPane page = (JEditorPane) panes().elementAt(0);
    // The page text is the failure message, so a mismatch shows what was actually displayed.
    assertTrue(page.getText(), page.getText().indexOf("The PLC reports an error") >= 0);
    assertFalse(page.isEditable());

    // a further inline page replaces the shown one
    EventQueue.invokeAndWait(new Runnable() {
      public void run() {
        d.visu.addHtmlEditor("<html><body>second</body></html>", new XYConstraints(10, 10, 200, 100), true);
      }
    });
    // Still exactly one visible pane, not two.
    assertEquals(1, panes().size());

    EventQueue.invokeAndWait(new Runnable() {
      public void run() {
        errors.clearError();
      }
    });
    // Once the error is cleared, no pane is visible.
    assertEquals(0, panes().size());
  }

  @Test
  public void missingPageShowsTheDefaultTextOf404() throws Exception {
    EventQueue.invokeAndWait(new Runnable() {
      public void run() {
        // A page name the server does not have brings up the 404 page, whose default text contains
        // File not found.
        d.visu.loadVisualisation("NO_SUCH_VISU", null, null, null, false, "");
      }
    });
    assertEquals(1, panes().size());
    assertTrue(((JEditorPane) panes().elementAt(0)).getText().indexOf("File not found") >= 0);
  }
}
