package renvaza.alarm;

/**
 Performs a Deadband Check for an analog alarm, Limit Type
 LIMIT_DEV_MINUS or LIMIT_DEV_PLUS
 */
public class DeadbandCheck
	extends AlarmCheck {

	public DeadbandCheck(int limitType) {
		super(limitType);
	}

	public int check(AlarmRecord ar) {

		double limitType = getType();
		double actualValue = ar.getValueAt(AlarmRecord.VALUE_CURRENT);
		// The deadband scales with the current value. Example: value 50 with 10 percent gives 5,
		// so target 40 gives a DEV+ limit of 45 and INTO. Once active, with VALUE_DEADBAND 20,
		// the limit is recomputed from the current value as 40 + 50 × 10 / 100 = 45 and then
		// scaled to 45 × 80 / 100 = 36, so OUTOF follows once a value at or below 36 is read. A DEV-
		// limit is scaled up instead, so that it too lies on the safe side (35 × 120 / 100 = 42).
		double deadband =
			actualValue * ar.getValueAt(AlarmRecord.VALUE_LIMIT) / 100;
		double limit =
			((limitType == AlarmRecord.LIMIT_DEV_MINUS)
				? ar.getValueAt(AlarmRecord.VALUE_TARGET)
				- deadband
				: ar.getValueAt(AlarmRecord.VALUE_TARGET)
				+ deadband);
		int oldState = ar.getStateCode();

		//hysteresis
		if ((oldState == AlarmRecord.STATE_NORMAL) || (oldState == AlarmRecord.STATE_OUTOF)) {
			if ((limitType == AlarmRecord.LIMIT_DEV_MINUS)) {
				if (actualValue < limit)
					return AlarmRecord.STATE_INTO;
			}
			else {
				if (actualValue > limit)
					return AlarmRecord.STATE_INTO;
			}
		}
		else {
			limit
				= limit * (100 + ((limitType == AlarmRecord.LIMIT_DEV_MINUS) ? 1 : -1)
				* ar.getValueAt(AlarmRecord.VALUE_DEADBAND)) / 100;

			if ((limitType == AlarmRecord.LIMIT_DEV_MINUS)) {
				if (actualValue >= limit)
					return AlarmRecord.STATE_OUTOF;
			}
			else {
				if (actualValue <= limit)
					return AlarmRecord.STATE_OUTOF;
			}
		}

		return AlarmRecord.STATE_NORMAL;
	}
}
