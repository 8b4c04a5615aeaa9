/*
 * Flags an alarm when the absolute change of the current value per millisecond between two checks
 * exceeds VALUE_LIMIT per chosen time unit, with INTO/OUTOF hysteresis chosen by the record's
 * state. The previous sample is kept in the instance.
 */
package renvaza.alarm;

import java.util.Date;

/**
 Performs Rate Of Change Check for an analog alarm, Limit Type LIMIT_ROC
 */
public class RateCheck extends AlarmCheck {
	private long lastTime = 0;
	private double lastValue = 0;

	public RateCheck(int limitType) {
		super(limitType);
	}

	public int check(AlarmRecord record) {
		double value = record.getValueAt(AlarmRecord.VALUE_CURRENT);
		long ts = new Date().getTime();

		double diff = value - lastValue;
		long tdiff = ts - lastTime;

		// The first call, with lastTime 0, and a repeat within the same millisecond only store the
		// sample.
		if ((lastTime != 0) && (tdiff > 0)) {
			double timeunit = record.getValueAt(AlarmRecord.VALUE_DEADBAND);

			// MAYBE: Constants !!
			if (timeunit == 0)
				timeunit = 1000.0; // sec
			else if (timeunit == 1)
				timeunit = 60000.0; // min
			else if (timeunit == 2)
				timeunit = 3600000.0; // hour
			else
				timeunit = 1000.0; // Default

			if (diff < 0) // Betrag von diff
				diff *= -1.0;

			double rate = diff / tdiff; // rate / 1ms
			// Example: limit 60 with unit code 1 gives 60 / 60000 = 0.001 per ms; a change of 2
			// over 1000 ms gives 0.002 and INTO.
			double limit = record.getValueAt(AlarmRecord.VALUE_LIMIT) / timeunit;
			int oldState = record.getStateCode();

			if (oldState == record.STATE_NORMAL || oldState == record.STATE_OUTOF) {
				if (rate > limit)
					return record.STATE_INTO;
			} else {
				if (rate <= limit)
					return record.STATE_OUTOF;
			}
		} // if

		// Reached only when no INTO or OUTOF was returned, so after a state change the next rate
		// is measured from the older sample.
		lastValue = value;
		lastTime = ts;

		return AlarmRecord.STATE_NORMAL;
	}

}
