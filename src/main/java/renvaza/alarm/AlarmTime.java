/*
 * Wraps a Date and formats it with the alarm configuration's date and time formats, looked up on
 * each call.
 */
package renvaza.alarm;

import java.util.Date;

import renvaza.RenvaZa;

public class AlarmTime {
	private Date d;

	public AlarmTime(Date d) {
		this.d = d;
	}

	public String formatDate() {
		return RenvaZa.getAlarmConfig().getDateFormat().format(d);
	}

	public String formatTime() {
		return RenvaZa.getAlarmConfig().getTimeFormat().format(d);
	}
}
