package renvaza.alarm;

public class AlarmComparator extends AlarmCheck {

	public AlarmComparator(int limitType) {
		super(limitType);
	}

	/**
	 * Returns 1 when the limit is crossed, 4 when the value has returned, and 0 otherwise. Limit
	 * types 2 and 3 trigger below the limit, all others above it.
	 */
	public int check(AlarmRecord r) {
		int lt = getType();
		int stateCode = r.getStateCode();

		if (stateCode == AlarmRecord.STATE_NORMAL || stateCode == AlarmRecord.STATE_OUTOF) { // Noch nicht aktiv: Grenzwert
												// prüfen
			if (lt == AlarmRecord.LIMIT_LO || lt == AlarmRecord.LIMIT_LOLO) {
				if (r.getValueAt(AlarmRecord.VALUE_CURRENT) < r.getValueAt(AlarmRecord.VALUE_LIMIT)) {
					return AlarmRecord.STATE_INTO;
				}
			} else {
				if (r.getValueAt(AlarmRecord.VALUE_CURRENT) > r.getValueAt(AlarmRecord.VALUE_LIMIT)) {
					return AlarmRecord.STATE_INTO;
				}
			}
		} else { // Zurückkehren:
			// Slot 3 is a percentage hysteresis on the safe side of the limit. Limit 100 with 5
			// gives 95 for a high limit and 105 for a low one.
			double hyst = (lt == AlarmRecord.LIMIT_LO || lt == AlarmRecord.LIMIT_LOLO)
					? r.getValueAt(AlarmRecord.VALUE_DEADBAND) : -r.getValueAt(AlarmRecord.VALUE_DEADBAND);
			double back = r.getValueAt(AlarmRecord.VALUE_LIMIT) * (100.0 + hyst) / 100.0;

			if (lt == AlarmRecord.LIMIT_LO || lt == AlarmRecord.LIMIT_LOLO) {
				if (r.getValueAt(AlarmRecord.VALUE_CURRENT) >= back) {
					return AlarmRecord.STATE_OUTOF;
				}
			} else {
				if (r.getValueAt(AlarmRecord.VALUE_CURRENT) <= back) {
					return AlarmRecord.STATE_OUTOF;
				}

			}
		}

		return AlarmRecord.STATE_NORMAL;
	}
}
