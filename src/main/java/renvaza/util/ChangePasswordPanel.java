/*
 * Uses PasswordPanel's shared constructor for the title, frame and buttons, then adds two masked
 * fields in place of the level choice. Ok compares the two entries; only when they match does it
 * set the password of the level passed in and close the panel, while a mismatch leaves the panel
 * open with a message.
 */
package renvaza.util;

import java.awt.Label;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import renvaza.RenvaZa;

/**
 * Panel for INTERN CHANGEPASSWORD: sets a new password, typed twice, for the current user
 * level.
 */
public class ChangePasswordPanel extends PasswordPanel {

  Label newPasswordLabel = new Label();
  Label acknowledgeLabel = new Label();
  TextField newPasswordField = new TextField();
  TextField acknowledgeField = new TextField();

  public ChangePasswordPanel(XYLayout panels, RenvaZa visu, int panelId, String title, Integer currentLevel, String[] passwords) {
    super(panels, visu, panelId, title);
    // The level is fixed when the panel opens, and the Ok handler uses this copy.
    final int level = currentLevel.intValue();

    levelLabel.setText("User level: " + level);
    newPasswordLabel.setText("New password:");
    acknowledgeLabel.setText("Acknowledge password:");
    newPasswordField.setEchoChar('*');
    newPasswordField.addMouseListener(new HintMouseListener("New password", true));
    acknowledgeField.setEchoChar('*');
    acknowledgeField.addMouseListener(new HintMouseListener("Acknowledge password", true));

    okButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        if (!newPasswordField.getText().equals(acknowledgeField.getText())) {
          messageLabel.setText("The passwords do not match.");
          return;
        }
        RenvaZa.getOnlineLayer().setClientPassword(level, newPasswordField.getText());
        ChangePasswordPanel.this.visu.closePanel(ChangePasswordPanel.this.panelId, false, null);
      }
    });

    add(levelLabel, createScaledComponent(10, 35, 130, 20));
    add(newPasswordLabel, createScaledComponent(10, 65, 130, 20));
    add(newPasswordField, createScaledComponent(145, 65, 80, 20));
    add(acknowledgeLabel, createScaledComponent(10, 95, 130, 20));
    add(acknowledgeField, createScaledComponent(145, 95, 80, 20));
    // Adds the message line and the Ok and Cancel buttons, so it must follow the fields above.
    layoutControls();
  }
}
