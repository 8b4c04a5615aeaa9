/*
 * Binds F2 on the current page to an action that opens the language dialog, then opens the user
 * level dialog and focuses its password field. It then posts a raw F2 press aimed at that field.
 * The test passes only if a language panel shows up, so the page binding must still act on keys
 * typed inside a dialog.
 */
package renvaza.util;

import static org.junit.Assert.assertNotNull;

import java.awt.EventQueue;
import java.awt.KeyboardFocusManager;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;

import renvaza.monitor.VisuMonitor;

/** KEYBOARDUSAGEFROMDIALOGS: the page's hotkeys while a dialog field has the focus. */
public class KeyEventDispatcherUtilsTest {

  @Rule
  public final Dialogs d = new Dialogs("800,600", "200", "FALSE", "FALSE", "FALSE", "true");   // KEYBOARDUSAGEFROMDIALOGS

  @Test
  public void pageHotkeyRunsWhileADialogFieldHasTheFocus() throws Exception {
    KeyBinding f2 = new KeyBinding();
    f2.setKey(KeyEvent.VK_F2);
    f2.setAction(4);
    f2.getDetails().addAction(new VectorUtil(VectorUtil.INTERN, null, null, "INTERN LANGUAGEDIALOG", true));
    Vector bindings = new Vector();
    bindings.addElement(f2);
    VisuMonitor.getCurrentVisu().setConditions(bindings);

    d.run("INTERN CHANGEUSERLEVEL");
    final TextField field = Dialogs.fields(d.panel(PasswordPanel.class))[0];
    EventQueue.invokeAndWait(new Runnable() {
      public void run() {
        field.requestFocus();
      }
    });
    // AWT does not promise the focus at once after requestFocus, so this polls up to 100 times at
    // 50 ms, about five seconds, until the field owns it. Otherwise the F2 press could land before
    // the field is ready.
    for (int i = 0; i < 100 && KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner() != field; i++) Thread.sleep(50);
    Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(
        new KeyEvent(field, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_F2, KeyEvent.CHAR_UNDEFINED));
    for (int i = 0; i < 100 && d.panel(LanguagePanel.class) == null; i++) Thread.sleep(50);
    assertNotNull(d.panel(LanguagePanel.class));
  }
}
