/*
 * Numeric entry panel for one variable. Every digit, sign and decimal button shares one listener
 * that feeds pressKey, which rebuilds the text field. BACK and CLEAR edit the field directly. Ok
 * checks the text with target.isValid against the min and max strings, then either shows the error
 * or writes the value through the online layer and closes the panel. ESC closes without writing.
 * The shared flag replaceOnInput makes the first key press replace the preset value, while BACK
 * and CLEAR switch to editing that value in place.
 */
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

import renvaza.AlarmVariable;
import renvaza.RenvaZa;

/**
 * Class:		KeyPadDialog
 * Description:  	a keypad dialog
 *			  	
 */
public class KeyPadDialog extends DialogPanel
{
  /**
   * Gates Ok through its isValid check, and its name is the variable the accepted text is written
   * to.
   */
  private AlarmVariable target;
  private String title;
  /**
   * Kept as strings; they are shown as-is in the labels and passed unchanged to isValid.
   */
  private String minValue, maxValue;
  Color titleColor = new Color(42, 70, 133);

  XYLayout context = new XYLayout();
  Button button0 = new Button();
  Button button1 = new Button();
  Button button2 = new Button();
  Button button3 = new Button();
  Button button4 = new Button();
  Button button5 = new Button();
  Button button6 = new Button();
  Button button7 = new Button();
  Button button8 = new Button();
  Button button9 = new Button();
  Button signButton = new Button();
  Button decimalButton = new Button();
  Button backButton = new Button();
  Button clearButton = new Button();
  Button escButton = new Button();
  Button okButton = new Button();

  Label minCaption = new Label();
  Label maxCaption = new Label();
  Label minValueLabel = new Label();
  Label maxValueLabel = new Label();
  Label errorLabel = new Label();

  TextField inputField = new TextField();

  /**
   * Shared by the twelve key buttons; none sets an action command, so AWT reports each button's
   * label ("0".."9", "+/-", "."), and that label is what pressKey receives.
   */
  KeyPadListener keyListener = new KeyPadListener();
  // determines if the next key press will cause the edit field to be replaced
  boolean replaceOnInput = true;

  public KeyPadDialog(XYLayout parent, RenvaZa visu, int panelId, String title,
      String minValue, String maxValue, String value, AlarmVariable target)
  {
    super(parent, visu, panelId);
    replaceOnInput = true;
    setLayoutRects(new Rectangle(1, 1, 232, 331), new Rectangle(0, 0, 234, 333));
    this.target = target;
    this.minValue = minValue;
    this.maxValue = maxValue;
    this.title = title;

    errorLabel.setText("");

    button0.setLabel("0");
    button0.addActionListener(keyListener);
    button1.setLabel("1");
    button1.addActionListener(keyListener);
    button2.setLabel("2");
    button2.addActionListener(keyListener);
    button3.setLabel("3");
    button3.addActionListener(keyListener);
    button4.setLabel("4");
    button4.addActionListener(keyListener);
    button5.setLabel("5");
    button5.addActionListener(keyListener);
    button6.setLabel("6");
    button6.addActionListener(keyListener);
    button7.setLabel("7");
    button7.addActionListener(keyListener);
    button8.setLabel("8");
    button8.addActionListener(keyListener);
    button9.setLabel("9");
    button9.addActionListener(keyListener);
    signButton.setLabel("+/-");
    signButton.addActionListener(keyListener);
    decimalButton.setLabel(".");
    decimalButton.addActionListener(keyListener);

    backButton.setLabel("BACK");
    backButton.addActionListener(new ActionListener()
    {

      public void actionPerformed(ActionEvent e)
      {
	errorLabel.setText("");
	String text = inputField.getText();
	// Clearing the flag makes the next key append to the shortened text instead of wiping it; an
	// empty field is left alone.
	replaceOnInput = false;
	if (text.length() > 0)
	  inputField.setText(text.substring(0, text.length() - 1));
      }
    });
    clearButton.setLabel("CLEAR");
    clearButton.addActionListener(new ActionListener()
    {

      public void actionPerformed(ActionEvent e)
      {
	// Same as BACK: after clearing, later keys append to the empty field rather than triggering
	// the initial replace.
	replaceOnInput = false;
	errorLabel.setText("");
	inputField.setText("");
      }
    });
    escButton.setLabel("ESC");
    escButton.addActionListener(new ActionListener()
    {

      public void actionPerformed(ActionEvent e)
      {
	KeyPadDialog.this.visu.closePanel(KeyPadDialog.this.panelId, false, null);
      }
    });

    okButton.setLabel("Ok");
    okButton.addActionListener(new ActionListener()
    {

      public void actionPerformed(ActionEvent e)
      {

	StringBuffer err = new StringBuffer();
	// isValid writes a message into err when it rejects the text; the panel then stays open
	// showing it, and nothing is written.
	if (!KeyPadDialog.this.target.isValid(KeyPadDialog.this.inputField.getText(), KeyPadDialog.this.minValue, KeyPadDialog.this.maxValue, err))
	{
	  KeyPadDialog.this.errorLabel.setText(err.toString());
	  return;
	}
	// Values of data type 8 go through HashUtil.unescapeText before writing; every other type is
	// written exactly as typed.
	if (KeyPadDialog.this.target.getDataType() == 8)
	  RenvaZa.getOnlineLayer().writeVariable(
		  KeyPadDialog.this.target.getName(),
		  HashUtil.unescapeText(KeyPadDialog.this.inputField.getText()));
	else
	  RenvaZa.getOnlineLayer().writeVariable(
		  KeyPadDialog.this.target.getName(),
		  KeyPadDialog.this.inputField.getText());
	// Closing happens only after the write, so a rejected entry never reaches this line.
	KeyPadDialog.this.visu.closePanel(KeyPadDialog.this.panelId, false, null);
      }
    });

    minCaption.setText("Min:");
    maxCaption.setText("Max:");

    minValueLabel.setAlignment(Label.RIGHT);
    minValueLabel.setText(minValue);

    maxValueLabel.setAlignment(Label.RIGHT);
    maxValueLabel.setText(maxValue);

    // The preset value stays visible until the first key press; because replaceOnInput starts
    // true, typing "5" over "12" gives "5", not "125".
    inputField.setText(value);

    // Positions are in the unscaled 235x335 design space: keys are 52 wide on a 55-pixel pitch (x
    // 6, 61, 116; y 109..274), and column 176 holds the control keys.
    add(button0, createScaledComponent(6, 274, 52, 52));
    add(button1, createScaledComponent(6, 219, 52, 52));
    add(button2, createScaledComponent(61, 219, 52, 52));
    add(button3, createScaledComponent(116, 219, 52, 52));

    add(button4, createScaledComponent(6, 164, 52, 52));
    add(button5, createScaledComponent(61, 164, 52, 52));
    add(button6, createScaledComponent(116, 164, 52, 52));

    add(button7, createScaledComponent(6, 109, 52, 52));
    add(button8, createScaledComponent(61, 109, 52, 52));
    add(button9, createScaledComponent(116, 109, 52, 52));

    add(signButton, createScaledComponent(61, 274, 52, 52));
    add(decimalButton, createScaledComponent(116, 274, 52, 52));
    add(backButton, createScaledComponent(176, 109, 52, 52));
    add(clearButton, createScaledComponent(176, 164, 52, 52));
    add(escButton, createScaledComponent(176, 219, 52, 52));
    add(okButton, createScaledComponent(176, 274, 52, 52));

    add(minCaption, createScaledComponent(7, 52, 37, 22));
    add(maxCaption, createScaledComponent(116, 52, 40, 22));
    add(minValueLabel, createScaledComponent(44, 52, 62, 22));
    add(maxValueLabel, createScaledComponent(157, 52, 60, 22));

    add(errorLabel, createScaledComponent(10, 80, 200, 20));
    add(inputField, createScaledComponent(7, 25, 221, 26));

    initLayout();
    // Fonts are shrunk only when scaled down; validateTree runs first so component bounds are
    // final before LayoutHelper measures text against them.
    if (getScale() < 1.0)
    {
      validateTree();
      LayoutHelper.scaleFonts(this);
    }
  }

  /**
   * Applies one key to the field text, starting from an empty string if replaceOnInput is still
   * set. "+/-" toggles a leading minus ("3" becomes "-3", "-3" becomes "3", "" becomes "-"). "."
   * is appended only when no dot exists yet. "<" drops the last character, and anything else is
   * appended.
   */
  private void pressKey(String key)
  {
    String text = inputField.getText();
    if (replaceOnInput)
    {
      replaceOnInput = false;
      text = "";
    }
    if (key.equals("+/-"))
    {
      if (text.length() > 0 && text.charAt(0) == '-')
	inputField.setText(text.substring(1, text.length()));
      else
	inputField.setText("-" + text);
    } else if (key.equals("."))
    {
      if (text.indexOf('.') < 0)
	inputField.setText(text + ".");
    } else if (key.equals("<"))
      inputField.setText(text.substring(0, text.length() - 1));
    else
      inputField.setText(text + key);
  }

  protected void paintContent(Graphics g)
  {
    g.setColor(titleColor);
    Rectangle bg = scaleRect(new Rectangle(3, 2, 6, 20));
    // The bar starts at the scaled point (3,2) with scaled height 20; the scaled width 6 is used
    // as a margin, so the bar spans the panel width minus that.
    Rectangle textRegion = new Rectangle(bg.x, bg.y, size.width - bg.width, bg.height);
    g.fillRect(textRegion.x, textRegion.y, textRegion.width, textRegion.height);
    g.setColor(Color.white);
    // Only x and y matter here: they are the scaled baseline position of the title text.
    Rectangle captionPos = scaleRect(new Rectangle(8, 17, 0, 0));
    g.drawString(title, captionPos.x, captionPos.y);
    // draw border under edit
    drawBorder(g, scaleRect(new Rectangle(5, 75, 221, 27)), 2);

  }

  protected Dimension getDefaultSize()
  {
    return new Dimension(235, 335);
  }

  class KeyPadListener implements ActionListener
  {
    public void actionPerformed(ActionEvent e)
    {
      String actionCommand = e.getActionCommand();
      pressKey(actionCommand);
      // Cleared after every key so a message from a failed Ok does not outlive the next edit.
      KeyPadDialog.this.errorLabel.setText("");
    }
  }
}
