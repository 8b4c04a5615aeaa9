/*
 * Maps a digital value to INTO when it equals the expected level (0 for LIMIT_DIG0, else 1) and to
 * OUTOF otherwise, never to NORMAL.
 */
package renvaza.alarm;

/**
 Performs Digital Check, Limit Type LIMIT_DIG0 / LIMIT_DIG1.
 */
public class DigitalCheck
	extends AlarmCheck {

	public DigitalCheck(int limitType) {
		super(limitType);
	}

	public int check(AlarmRecord ar) {
		double type = getType();
		double expect = (type == ar.LIMIT_DIG0) ? 0 : 1;

		return (ar.getValueAt(AlarmRecord.VALUE_CURRENT) == expect)
			? AlarmRecord.STATE_INTO
			: AlarmRecord.STATE_OUTOF;
	}

}
