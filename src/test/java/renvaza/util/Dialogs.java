package renvaza.util;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import org.junit.rules.TestRule;
import org.junit.runner.Description;
import org.junit.runners.model.Statement;

import renvaza.RunningProgram;

/**
 * Test helper: the program started by RenvaZa.main against the PLC stand-in; runs INTERN
 * commands and presses dialog buttons on the AWT thread. As a test's @Rule it is started before
 * the test and stopped after it.
 */
public class Dialogs extends RunningProgram implements TestRule {

  private final String[] settings;

  /** @param settings RenvaZa.main's arguments after URL and STARTVISU: SIZE UPDATETIME ... */
  public Dialogs(String... settings) {
    this.settings = settings;
  }

  public void stop() throws Exception {
    // RenvaZa keeps the open dialogs in static fields: closed, none reaches the next program
    EventQueue.invokeAndWait(new Runnable() {
      public void run() {
        for (int i = 0; i < 3 && panel(DialogPanel.class) != null; i++) visu.closePanel(0, false, null);
      }
    });
    super.stop();
  }

  public Statement apply(final Statement test, Description description) {
    return new Statement() {
      public void evaluate() throws Throwable {
        start(settings);
        try {
          test.evaluate();
        } finally {
          stop();
        }
      }
    };
  }

  public void run(final String command) throws Exception {
    EventQueue.invokeAndWait(new Runnable() {
      public void run() {
        VectorUtil.runCommand(visu, VectorUtil.INTERN, null, null, command, null);
      }
    });
  }

  /** The open dialog of that class, or null. */
  public <T> T panel(Class<T> type) {
    Component[] comps = visu.getComponents();
    for (int i = 0; i < comps.length; i++) {
      if (type.isInstance(comps[i])) return type.cast(comps[i]);
    }
    return null;
  }

  /** The text fields of a dialog, in the order they were added. */
  public static TextField[] fields(Container panel) {
    Vector v = new Vector();
    Component[] comps = panel.getComponents();
    for (int i = 0; i < comps.length; i++) {
      if (comps[i] instanceof TextField) v.addElement(comps[i]);
    }
    return (TextField[]) v.toArray(new TextField[v.size()]);
  }

  public void press(Container panel, String label) throws Exception {
    Component[] comps = panel.getComponents();
    for (int i = 0; i < comps.length; i++) {
      if (comps[i] instanceof Button && ((Button) comps[i]).getLabel().equals(label)) {
        final Button b = (Button) comps[i];
        EventQueue.invokeAndWait(new Runnable() {
          public void run() {
            ActionListener[] l = b.getActionListeners();
            for (int j = 0; j < l.length; j++) l[j].actionPerformed(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, b.getLabel()));
          }
        });
        return;
      }
    }
    throw new AssertionError("no button " + label);
  }
}
