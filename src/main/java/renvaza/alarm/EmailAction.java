/*
 * Stores sender, recipient, subject and a subject text id read from alarmaction-email-*
 * properties; execute does nothing, so the values are only held.
 */
package renvaza.alarm;

/**
 Holds the e-mail properties of an alarm action.
 ARGUMENTS:
 <ul>
 <li><i>alarmaction-email-from</i>
 <li><i>alarmaction-email-to</i>
 <li><i>alarmaction-email-subject</i>
 <li><i>alarmaction-email-text-id-subject</i>
 </ul>
 */

public class EmailAction extends AlarmAction {
	private String emailFrom = "";
	private String emailTo = "";
	private String emailSubject = "";
	private int emailTextId = 0;

	public void execute(AlarmRecord ar) {}

	public boolean applyProperty(String key, String value) {
		boolean result = true;
		if (key.equalsIgnoreCase("alarmaction-email-from")) {
			emailFrom = value.trim();
		}
		else if (key.equalsIgnoreCase("alarmaction-email-to")) {
			emailTo = value.trim();
		}
		else if (key.equalsIgnoreCase("alarmaction-email-subject")) {
			emailSubject = value.trim();
		}
		else if (key.equalsIgnoreCase("alarmaction-email-text-id-subject")) {
			// Integer.decode accepts decimal, 0x hex or leading-0 octal; a malformed value throws
			// NumberFormatException out of this method.
			emailTextId = Integer.decode(value.trim()).intValue();
		}
		else {
			// Unknown keys go to the base class, whose result becomes the return value.
			result = super.applyProperty(key, value) && result;
		}
		return result;
	}
}
