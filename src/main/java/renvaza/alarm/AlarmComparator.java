package renvaza.alarm;

public class AlarmComparator extends AlarmCheck {

	public AlarmComparator(int t) {
		super(t);
	}

	/**
	 * Returns 1 when the limit is crossed, 4 when the value has returned, and 0 otherwise. Limit
	 * types 2 and 3 trigger below the limit, all others above it.
	 */
	public int check(AlarmRecord r) {
		int lt = getType();
		int stateCode = r.getStateCode();

		if (stateCode == 0 || stateCode == 4) { // Noch nicht aktiv: Grenzwert
												// prüfen
			if (lt == 3 || lt == 2) {
				if (r.getValueAt(0) < r.getValueAt(1)) {
					return 1;
				}
			} else {
				if (r.getValueAt(0) > r.getValueAt(1)) {
					return 1;
				}
			}
		} else { // Zurückkehren:
			// Slot 3 is a percentage hysteresis on the safe side of the limit. Limit 100 with 5
			// gives 95 for a high limit and 105 for a low one.
			double hyst = (lt == 3 || lt == 2) ? r.getValueAt(3) : -r.getValueAt(3);
			double back = r.getValueAt(1) * (100.0 + hyst) / 100.0;

			if (lt == 3 || lt == 2) {
				if (r.getValueAt(0) >= back) {
					return 4;
				}
			} else {
				if (r.getValueAt(0) <= back) {
					return 4;
				}

			}
		}

		return 0;
	}
}
