package renvaza.util;

import java.awt.TextField;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import renvaza.AlarmVariable;
import renvaza.RenvaZa;

/**
 * This class derives from Textfield. It is responsible to prohibit or
 * accept the input from user depending on the rules of the variable.
 */

public class ValueTextField
		extends TextField
		implements KeyListener {

	/**
	 * Input length is bounded by maxChars, not by this value.
	 */
	private final int maxLength = 8;
	private boolean truncateOverflow = false; /* Flag indicates truncate the extra input values. */
	private int maxChars = 0;

	private String variableName;
	private String format;
	private RenvaZa visu;
	private String objectId;
	private AlarmVariable converter;

	private int initialLength = 0;
	/**
	 * Stays true until the first key press; a key release in that state trims text that has grown
	 * past the initial length back to that length.
	 */
	private boolean pristine = false;

	/**
	 * Constructor of the class.
	 * @param string The String variable
	 * @param length The maximum length for the string
	 * @param truncate The truncate variable
	 * @param visu The visualization instance
	 * @param id The object ID
	 * @param variable The variable
	 * @param format The format string
	 * @param converter The alarm variable
	 */

	public ValueTextField(String string, int length, boolean truncate, RenvaZa visu,
			String id, String variable, String format, AlarmVariable converter) {

		super(string, length);
		this.initialLength = string.length();
		this.pristine = true;

		this.truncateOverflow = truncate;
		// The limit is never shorter than the initial text, for example length 4 with "123456"
		// gives 6.
		this.maxChars = (length > string.length()) ? length : string.length();
		this.visu = visu;
		this.objectId = id;
		this.variableName = variable;
		this.format = format;
		this.converter = converter;
		// Fields whose id starts with "currentpassword", in any letter case, show '*' in place of
		// each character.
		if(this.objectId.toLowerCase().startsWith("currentpassword"))
			this.setEchoChar('*');

		this.addKeyListener(this);

	}

	/**
	 * Sets new text to text field. This function overrides the standard one.
	 * @param newText The new text for the textfield
	 */

	public synchronized void setText(String newText) {
		super.setText(newText);
	}

	/**
	 * Process key pressed events.
	 * @param e Key event
	 */

	public void keyPressed(KeyEvent e) {
		if(this.pristine) this.pristine = false;
		handleKey(e);
	}

	/**
	 * Process key released events.
	 * @param e Key event
	 */

	public void keyReleased(KeyEvent e) {
		if(this.pristine && (this.getText().length() > this.initialLength)) {
			this.setText(this.getText().substring(0, this.initialLength));
			this.setCaretPosition(this.initialLength);
			this.pristine = false;
		}

		char key = e.getKeyChar();
		// Enter and Escape are handled on release as well as on press, so a single key stroke can
		// reach handleKey twice.
		if(key == '\n' || key == 27)
			handleKey(e);
	}

	/**
	 * Process key typed events.
	 * @param e Key event
	 */

	public void keyTyped(KeyEvent e) {
	}

	/**
	 * Process key events.
	 * @param ex Key event
	 */
	
	private void handleKey(KeyEvent ex) {
		char c = ex.getKeyChar();
		int textLen = this.getText().length();

		// The arrow keys are told by their key code, so a typed '%' or quote mark is inserted; the
		// event is consumed so that the field does not move the caret a second time.
		if (ex.getKeyCode() == KeyEvent.VK_LEFT)
		{
			int pos = this.getCaretPosition();
			pos--;
			if (pos < 0) pos = 0;
			this.setCaretPosition(pos);
			ex.consume();
			return;
		}
		else if (ex.getKeyCode() == KeyEvent.VK_RIGHT)
		{
			int pos = this.getCaretPosition();
			pos++;
			// The caret is clamped only when it passes textLen + 1, so at the end of the text it
			// can be requested at textLen + 1.
			if (pos > (textLen + 1)) pos = textLen;
			this.setCaretPosition(pos);
			ex.consume();
			return;
		}
		else if (c == 8) return;    // backspace
		else if (c == 27)            // escape
		{
			visu.closeTextField();
			return;
		}
		else if (c != '\n' && c != 27)
		{
			// When truncation is off, only Enter reaches validation below; every other key returns
			// here.
			if (!truncateOverflow) return;
			{ // truncate the extra input
				// Only a key that types a character makes room; Shift, arrows or Delete cut nothing.
				if (textLen < maxChars || c == KeyEvent.CHAR_UNDEFINED || Character.isISOControl(c))
					return;
				int pos = this.getCaretPosition();
				// When the text reaches maxChars it is cut to maxChars - 1, leaving room for the
				// character about to be typed.
				super.setText(this.getText().substring(0, maxChars - 1));
				this.setCaretPosition(pos);
				return;
			}
		}
		
		String newText = this.getText();
		// Rejected input leaves the field open and sends nothing.
		if (!converter.isValid(newText, variableName, format, null))
		{ // the input value doesn't match the required format
			ex.consume();
			return;
		}
		else
		{
			// Type 0 maps exactly "true" to "1" and everything else to "0"; other types are sent
			// unconverted.
			if(converter.getDataType()==10)
			{
				newText = converter.getTextValue(newText);
			}
			else if(converter.getDataType()==18)
			{
				newText = converter.parseDate(newText);
			}
			else if(converter.getDataType()==19)
			{
				newText = converter.parseTimeOfDay(newText);
			}
			else if(converter.getDataType()==20)
			{
				newText = converter.parseDateTime(newText);
			}
			else if(converter.getDataType()==7)
			{
				newText = converter.parseTime(newText);
			}
			else if(converter.getDataType()==0)
			{ // section of boolean variables
				if (newText.equals("true"))
				  newText = "1";
				else
				  newText = "0";
			}
		}
		
		visu.closeTextField();
		if ( newText != null)
		{
			// Type 8 values were shown escaped, so they are written unescaped.
			if (converter.getDataType() == 8)
				visu.getOnlineLayer().writeVariable(objectId, HashUtil.unescapeText(newText));
			else
				visu.getOnlineLayer().writeVariable(objectId, newText);
		}
	}

	/**
	 * Process the results.
	 */

	public void submit()
	{
		String newText = this.getText();
		if (!converter.isValid(newText, variableName, format, null))
		{ // the input value doesn't match the required format
			return;
		}
		else
		{
			if(converter.getDataType()==10)
			{
				newText = converter.getTextValue(newText);
			}
			else if(converter.getDataType()==18)
			{
				newText = converter.parseDate(newText);
			}
			else if(converter.getDataType()==19)
			{
				newText = converter.parseTimeOfDay(newText);
			}
			else if(converter.getDataType()==20)
			{
				newText = converter.parseDateTime(newText);
			}
			else if(converter.getDataType()==7)
			{
				newText = converter.parseTime(newText);
			}
		    else if(converter.getDataType()==0)
			{ // section of boolean variables
				if (newText.equals("true"))
				  newText = "1";
				else
				  newText = "0";
			}
		}
		
		visu.closeTextField();
		if ( newText != null)
			if (converter.getDataType() == 8)
				visu.getOnlineLayer().writeVariable(objectId, HashUtil.unescapeText(newText));
			else
				visu.getOnlineLayer().writeVariable(objectId, newText);
	}
}
