package renvaza.util;

import java.awt.TextComponent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import renvaza.RenvaZa;

/**
 * Mouse listener of a dialog text field: when KEYPADINDIALOGS is set, a click opens the
 * on-screen keyboard (panel 10) titled with the hint, and Ok copies its value into the field.
 */
public class HintMouseListener extends MouseAdapter {

  private String hint;
  private boolean masked;

  public HintMouseListener(String hint) {
    this(hint, false);
  }

  public HintMouseListener(String hint, boolean masked) {
    this.hint = hint;
    this.masked = masked;
  }

  public void mouseClicked(MouseEvent e) {
    final RenvaZa visu = RenvaZa.getInstance();
    // Without KEYPADINDIALOGS the click does nothing and the field takes normal typing.
    if (!visu.UseKeypadInDialogs()) return;
    // Only valid on a TextComponent.
    final TextComponent field = (TextComponent) e.getComponent();
    // The list holds the hint, the current text, the masked flag and the listener, in that order.
    Vector list = new Vector();
    list.addElement(hint);
    list.addElement(field.getText());
    list.addElement(Boolean.valueOf(masked));
    list.addElement(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        if (ae.getID() == KeypadPanel.ACTION_OK) {
          // Only Ok copies the keypad value. Any other action leaves the field unchanged.
          field.setText(((KeypadPanel) ae.getSource()).getValue());
        }
        visu.closePanel(2, false, null);
      }
    });
    visu.openPanel(10, list);
  }
}
