package renvaza.alarm;

/**
 Properties for Printer Support.
 Printer Action, holds the printer properties of an alarm action.
 <ul>
 <li><i>alarmaction-printer-name</i>
 <li><i>alarmaction-printer-driver</i>
 <li><i>alarmaction-printer-output</i>
 </ul>
 */

public class PrinterAction extends AlarmAction {
	private String printerName;
	private String printerOutput;
	private String printerDriver;


	// MAYBE: execute logic to be implemented.
	public void execute(AlarmRecord ar) {
	}
	/**
	 * Printer keys are trimmed and stored, and other keys go to AlarmAction. false is returned
	 * only when the base class does not recognise the key.
	 */
	public boolean applyProperty(String key, String value) {
		boolean result = true;
		if (key.equalsIgnoreCase("alarmaction-printer-name")) {
			printerName = value.trim();
		} else if (key.equalsIgnoreCase("alarmaction-printer-driver")) {
			printerDriver = value.trim();
		} else if (key.equalsIgnoreCase("alarmaction-printer-output")) {
			printerOutput = value.trim();
		} else {
			result = super.applyProperty(key, value) && result;
		}
		return result;
	}
}
