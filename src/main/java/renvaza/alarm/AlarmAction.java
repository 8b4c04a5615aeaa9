package renvaza.alarm;

/**
 Defines Action for an Alarm of a corresponding Class.
 <ul>
 <li>OpenAlarmPanel: opens the front-panel and outputs the Alarm Text.
 </ul>
 */

// ARGUMENTS:
// eventFlag: Anzeigen, ob der Alarm oder Reset gesetzt wurde.
// textID: ID des Alarms
// message: Alarmnachricht.
public abstract class AlarmAction {
	private int eventFlag = 0;
	private int textId = 0;
	/**
	 * Without "alarmaction-message" the message box shows the alarm text.
	 */
	private String message = "MESSAGE";

	/**
	 Executes the action for the given AlarmRecord.
	 @param ar the triggering AlarmRecord
	 */
	public abstract void execute(AlarmRecord ar);

	/**
	 Apply Action specific properties from the .ini file
	 ARGUMENTS:
	 @param key the suffix of the "alarmaction-*" property.
	 @param rawValue the value of the property
	 @return true if the property has been recognized
	 */
	public boolean applyProperty(String key, String rawValue) {
		// Returns false for unknown keys so that subclasses can chain through super.applyProperty.
		// Numeric values are parsed with Integer.decode, and a parse failure throws to the caller.
		boolean result = true;
		if (key.equalsIgnoreCase("alarmaction-alarm-event-flag")) {
			eventFlag = Integer.decode(rawValue.trim()).intValue();
		}
		else if (key.equalsIgnoreCase("alarmaction-text-id")) {
			textId = Integer.decode(rawValue.trim()).intValue();
		}
		else if (key.equalsIgnoreCase("alarmaction-message")) {
			message = rawValue.trim();
		}
		else {
			result = false;
		}
		return result;
	}


	/**
	 Checks the event flags.
	 ARGUMENTS:
	 @return true if the flag is set. currently, only OpenAlarmPanelAction is understood
	 */
	public boolean hasEventFlag(int bitmap) {
		// Only OpenAlarmPanelAction instances can report a flag. All other actions return false
		// whatever eventFlag holds.
		if (this instanceof OpenAlarmPanelAction) {
			return (eventFlag & bitmap) != 0;
		}
		return false;
	}

	/**
	 Returns the alarm action message.
	 */
	public String getMessage() {
		return message;
	}
}
