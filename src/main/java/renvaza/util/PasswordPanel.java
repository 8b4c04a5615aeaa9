/*
 * Lets the user switch level. The level choice lists one entry per element of passwords, and Ok
 * accepts the chosen level only when the typed text equals that level's password, then sets it on
 * the online layer and closes. The package-private constructor builds the title, frame and buttons
 * shared with ChangePasswordPanel; each public constructor adds its own controls and then calls
 * layoutControls, which finishes the layout.
 */
package renvaza.util;

import java.awt.Button;
import java.awt.Choice;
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
 * Panel for INTERN CHANGEUSERLEVEL: a user level is chosen and taken only with the password
 * of that level.
 */
public class PasswordPanel extends DialogPanel {

  private String title;
  private String[] passwords;
  Color titleColor = new Color(42, 70, 133);
  Button okButton = new Button();
  Button cancelButton = new Button();
  Label levelLabel = new Label();
  Label passwordLabel = new Label();
  Label messageLabel = new Label();
  Choice levelChoice = new Choice();
  TextField passwordField = new TextField();

  public PasswordPanel(XYLayout panels, RenvaZa visu, int panelId, String title, Integer currentLevel, String[] passwords) {
    this(panels, visu, panelId, title);
    this.passwords = passwords;

    // Item i is level i, so the selected index is both the level and the index into passwords;
    // currentLevel must be below passwords.length.
    for (int i = 0; i < passwords.length; i++) {
      levelChoice.addItem(Integer.toString(i));
    }
    levelChoice.select(currentLevel.intValue());
    levelLabel.setText("User level:");
    passwordLabel.setText("Password:");
    passwordField.setEchoChar('*');
    passwordField.addMouseListener(new HintMouseListener("Password", true));

    okButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        int level = levelChoice.getSelectedIndex();
        String password = PasswordPanel.this.passwords[level];
        // A null password counts as the empty one, so an empty field matches it.
        if (!passwordField.getText().equals(password == null ? "" : password)) {
          messageLabel.setText("Wrong password.");
          return;
        }
        RenvaZa.getOnlineLayer().setUserLevel(level);
        PasswordPanel.this.visu.closePanel(PasswordPanel.this.panelId, false, null);
      }
    });

    add(levelLabel, createScaledComponent(10, 35, 130, 20));
    add(levelChoice, createScaledComponent(145, 35, 80, 20));
    add(passwordLabel, createScaledComponent(10, 65, 130, 20));
    add(passwordField, createScaledComponent(145, 65, 80, 20));
    layoutControls();
  }

  /**
   * The part ChangePasswordPanel shares: title, Ok (the subclass gives its action) and Cancel.
   */
  PasswordPanel(XYLayout panels, RenvaZa visu, int panelId, String title) {
    super(panels, visu, panelId);
    // Both rectangles are in unscaled units of the 310 by 150 default size; paint scales them.
    setLayoutRects(new Rectangle(1, 1, 308, 148), new Rectangle(0, 0, 310, 150));
    this.title = title;
    okButton.setLabel("Ok");
    cancelButton.setLabel("Cancel");
    cancelButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        PasswordPanel.this.visu.closePanel(PasswordPanel.this.panelId, false, null);
      }
    });
  }

  /**
   * Adds the message line and the buttons after the controls of the panel, then lays it out.
   */
  void layoutControls() {
    add(messageLabel, createScaledComponent(10, 120, 290, 20));
    add(okButton, createScaledComponent(235, 35, 65, 24));
    add(cancelButton, createScaledComponent(235, 65, 65, 24));

    initLayout();
    // Only a shrunk panel needs smaller fonts; the tree is validated first so the fonts fit the
    // controls' laid-out sizes.
    if (getScale() < 1.0) {
      validateTree();
      LayoutHelper.scaleFonts(this);
    }
  }

  protected void paintContent(Graphics g) {
    g.setColor(titleColor);
    Rectangle titleRect = scaleRect(new Rectangle(3, 2, 6, 20));
    // The bar starts at the scaled x of 3 and is the panel width less the scaled 6, so it ends as
    // far from the right edge as it starts from the left.
    g.fillRect(titleRect.x, titleRect.y, size.width - titleRect.width, titleRect.height);
    Rectangle textPos = scaleRect(new Rectangle(4, 17, 0, 0));
    g.setColor(Color.white);
    g.drawString(title, textPos.x, textPos.y);
  }

  protected Dimension getDefaultSize() {
    return new Dimension(310, 150);
  }
}
