package renvaza.util;

import java.awt.Button;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Label;
import java.awt.Rectangle;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import renvaza.RenvaZa;

/**
 * Panel for INTERN CHANGEPASSWORD: sets a new password, typed twice, for the current user
 * level.
 */
public class ChangePasswordPanel extends DialogPanel {

  private String title;
  private int level;
  Color titleColor = new Color(42, 70, 133);
  Button okButton = new Button();
  Button cancelButton = new Button();
  Label levelLabel = new Label();
  Label newPasswordLabel = new Label();
  Label acknowledgeLabel = new Label();
  Label messageLabel = new Label();
  TextField newPasswordField = new TextField();
  TextField acknowledgeField = new TextField();

  public ChangePasswordPanel(PanelContainer panels, RenvaZa visu, int panelId, String title, Integer currentLevel, String[] passwords) {
    super(panels, visu, panelId);
    setLayoutRects(new Rectangle(1, 1, 308, 148), new Rectangle(0, 0, 310, 150));
    this.title = title;
    this.level = currentLevel.intValue();

    levelLabel.setText("User level: " + level);
    newPasswordLabel.setText("New password:");
    acknowledgeLabel.setText("Acknowledge password:");
    newPasswordField.setEchoChar('*');
    newPasswordField.addMouseListener(new HintMouseListener("New password", true));
    acknowledgeField.setEchoChar('*');
    acknowledgeField.addMouseListener(new HintMouseListener("Acknowledge password", true));
    messageLabel.setText("");

    okButton.setLabel("Ok");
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
    cancelButton.setLabel("Cancel");
    cancelButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        ChangePasswordPanel.this.visu.closePanel(ChangePasswordPanel.this.panelId, false, null);
      }
    });

    add(levelLabel, createScaledComponent(10, 35, 130, 20));
    add(newPasswordLabel, createScaledComponent(10, 65, 130, 20));
    add(newPasswordField, createScaledComponent(145, 65, 80, 20));
    add(acknowledgeLabel, createScaledComponent(10, 95, 130, 20));
    add(acknowledgeField, createScaledComponent(145, 95, 80, 20));
    add(messageLabel, createScaledComponent(10, 120, 290, 20));
    add(okButton, createScaledComponent(235, 35, 65, 24));
    add(cancelButton, createScaledComponent(235, 65, 65, 24));

    initLayout();
    if (getScale() < 1.0) {
      validateTree();
      LayoutHelper.scaleFonts(this);
    }
  }

  protected void paintContent(Graphics g) {
    g.setColor(titleColor);
    Rectangle titleRect = scaleRect(new Rectangle(3, 2, 6, 20));
    g.fillRect(titleRect.x, titleRect.y, size.width - titleRect.width, titleRect.height);
    Rectangle textPos = scaleRect(new Rectangle(4, 17, 0, 0));
    g.setColor(Color.white);
    g.drawString(title, textPos.x, textPos.y);
  }

  protected Dimension getDefaultSize() {
    return new Dimension(310, 150);
  }
}
