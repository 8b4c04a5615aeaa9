package renvaza.alarm;

import java.util.Vector;

import renvaza.RenvaZa;

/**
 Opens the alarm text panel on the console.
 */

public class OpenAlarmPanelAction extends AlarmAction {

	/**
	 Opens the message panel on the console. The Text is parsed by the AlarmTextFormatter
	 class and shown in the "ALARM" stile.
	 ARGUMENTS:
	 @param ar the AlarmRecord to process.
	 */
	public void execute(AlarmRecord ar) {
		RenvaZa core = RenvaZa.m_wvInstance;
		Vector infopanel = new Vector();
		Vector messages = new Vector();

		// Panel data is a title followed by a vector of lines. The formatted text is followed by
		// two empty lines.
		infopanel.addElement("Alarm");
		infopanel.addElement(messages);
		messages.addElement(new AlarmTextFormatter(ar, getMessage()).format());
		messages.addElement("");
		messages.addElement("");
		core.openPanel(7, infopanel);
	}
}
