/*
 * Sends a Shift+Space key release to the visualisation component and finds the SettingsDialog
 * among the windows owned by the main frame. It ticks the dialog's update request checkbox by
 * hand, then polls for up to about ten seconds for the dialog's log area to report that monitoring
 * started. The dialog is disposed after each test, so no dialog outlives it.
 */
package renvaza.util;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Checkbox;
import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;

import renvaza.RenvaZa;

/** The debug settings dialog that Shift+Space opens, and the logging its boxes switch on. */
public class SettingsDialogTest {

  @Rule
  public final Dialogs d = new Dialogs();
  private SettingsDialog dialog;

  @After
  public void closeDialog() {
    if (dialog != null) dialog.dispose();
  }

  @Test
  public void shiftSpaceOpensTheDialogAndItsBoxLogsTheUpdateRequests() throws Exception {
    // keys count once the loaded page was painted
    for (int i = 0; i < 100 && RenvaZa.getOnlineLayer().isUpdateRequested(); i++) Thread.sleep(100);
    EventQueue.invokeAndWait(new Runnable() {
      public void run() {
        d.visu.keyReleased(new KeyEvent(d.visu, KeyEvent.KEY_RELEASED, System.currentTimeMillis(),
            KeyEvent.SHIFT_MASK, KeyEvent.VK_SPACE, ' '));
      }
    });
    // If several SettingsDialog windows are owned, the last one in the array is the one kept.
    Window[] windows = RenvaZa.m_fFrame.getOwnedWindows();
    for (int i = 0; i < windows.length; i++) {
      if (windows[i] instanceof SettingsDialog) dialog = (SettingsDialog) windows[i];
    }
    assertNotNull(dialog);

    final Checkbox box = dialog.updateRequestBox;
    EventQueue.invokeAndWait(new Runnable() {
      public void run() {
        // Checkbox.setState fires no item event, so each item listener is called with a SELECTED
        // event by hand.
        box.setState(true);
        ItemListener[] listeners = box.getItemListeners();
        for (int i = 0; i < listeners.length; i++) {
          listeners[i].itemStateChanged(new ItemEvent(box, ItemEvent.ITEM_STATE_CHANGED, box, ItemEvent.SELECTED));
        }
      }
    });
    boolean logged = false;
    for (int i = 0; i < 100 && !logged; i++) {
      Thread.sleep(100);
      logged = dialog.logArea.getText().indexOf("Monitoring started") >= 0;
    }
    assertTrue(logged);
  }
}
