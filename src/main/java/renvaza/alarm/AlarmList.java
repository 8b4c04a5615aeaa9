/*
 * Holds an ordered list of alarm records and runs list-wide operations on it: merging two lists,
 * filtering by class number, priority and timestamp, in-place sorting, acknowledging, evaluating
 * every record and resetting lower-level alarms. Sorting uses AlarmRecord.isGreaterThan for every
 * comparison, so the resulting order depends on that method. Filtering returns either this list
 * itself or a new list holding the same record objects.
 */
package renvaza.alarm;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import renvaza.util.HashUtil;

public class AlarmList {
	public static final int SORT_NONE = 0;

	public static final int SORT_TIME = 1;

	public static final int SORT_PRIORITY = 2;

	public static final int SORT_STATE = 3;

	private Vector alarms = new Vector();

	public AlarmList() {
	}

	/**
	 * Appends the records of l1 and then l2 in their order; both source lists keep their records.
	 */
	public AlarmList(AlarmList l1, AlarmList l2) {
		this();

		// Die Daten werden nicht gelöscht!!

		Enumeration e = l1.alarms.elements();

		while (e.hasMoreElements()) {
			alarms.addElement(e.nextElement());
		}

		e = l2.alarms.elements();

		while (e.hasMoreElements()) {
			alarms.addElement(e.nextElement());
		}
	}

	public void clear() {
		alarms.removeAllElements();
	}

	/**
	 * With no class numbers, priority 0 and 255, the list itself is returned, so changes to the
	 * result change this list. Otherwise a record is kept only when its class number is in dests,
	 * its priority lies in fromPriority..toPriority inclusive, and its timestamp is not epoch
	 * zero.
	 */
	public AlarmList filter(Vector dests, int fromPriority, int toPriority) {

		// Fall Liste ist bereits gefiltert...........

		if (dests.isEmpty() && fromPriority == 0 && toPriority == 255) {
			return this;
		}

		AlarmList result = new AlarmList();

		Enumeration e = alarms.elements();

		while (e.hasMoreElements()) {
			AlarmRecord r = (AlarmRecord) e.nextElement();

			if (HashUtil.containsInt(dests, r.getAlarmClass().getClassNumber())
					&& r.getPriority() >= fromPriority
					&& r.getPriority() <= toPriority
					&& r.getTimestamp().getTime() != 0) {
				result.addAlarm(r);
			}
		}

		return result;
	}

	// Insertion-Sort
	public void sortByField(int sortType, boolean down) {

		if (down == false) {
			reverse();
		}

		int i, j;
		int size = size();

		for (j = 1; j < size; j++) {
			AlarmRecord tmp = getAlarm(j);

			// With down true, a record moves left past each predecessor that isGreaterThan it.
			// With down false the list was reversed first, and a record moves past each
			// predecessor that is not greater, so greater records end up first.
			for (i = j - 1; i >= 0
					&& ((down && getAlarm(i).isGreaterThan(tmp, sortType)) || (!down && !getAlarm(
							i).isGreaterThan(tmp, sortType))); i--) {
				alarms.setElementAt(getAlarm(i), i + 1);
			}
			alarms.setElementAt(tmp, i + 1);
		}

	}

	// Selection-Sort
	public void sortByPriority(int sortType, boolean down) {

		if (down == false) {
			reverse();
		}

		int size = size();

		// Each pass chooses a record for position i from i..size-1 and swaps it in. With down true
		// the pick moves to any later record it is greater than. With down false the pick moves
		// whenever it is not greater, so a greatest record lands at i.
		for (int i = 0; i < size; i++) {
			int minPos = i;

			for (int d = i + 1; d < size; d++) {
				if ((down && getAlarm(minPos).isGreaterThan(getAlarm(d), sortType))
						|| (!down && !getAlarm(minPos).isGreaterThan(getAlarm(d),
								sortType))) {
					minPos = d;
				}
			}

			if (i != minPos) {
				swap(i, minPos);
			}
		}
	}

	/**
	 * An index at or past the end gives null; a negative index throws in Vector.elementAt.
	 */
	public AlarmRecord getAlarm(int number) {
		if (number < alarms.size()) {
			return (AlarmRecord) alarms.elementAt(number);
		} else {
			return null;
		}
	}

	public int size() {
		return alarms.size();
	}

	public void acknowledgeAlarms(int attr, boolean checkAll) {
		Enumeration e = alarms.elements();

		while (e.hasMoreElements()) {
			AlarmRecord r = (AlarmRecord) e.nextElement();

			// With checkAll every record is acknowledged. Otherwise only the first record with a
			// matching attribute is acknowledged.
			if (checkAll) {
				r.acknowledge();
			} else {
				if (r.getAttribute() == attr) {
					r.acknowledge();

					return;
				}
			}
		}
	}

	public void addAlarm(AlarmRecord r) {
		alarms.addElement(r);
	}

	public void insertAlarm(AlarmRecord r, int pos) {
		alarms.insertElementAt(r, pos);
	}

	/**
	 * True when at least one record's evaluate returned true.
	 */
	public boolean evaluateAll() {
		boolean result = false;

		Enumeration e = alarms.elements();

		while (e.hasMoreElements()) {
			AlarmRecord r = (AlarmRecord) e.nextElement();

			// |= keeps calling evaluate on every record after the first true, since each
			// call may change that record's state.
			result |= r.evaluate();
		}

		return result;
	}

	/**
	 * Only a HIHI or LOLO reference has an effect. Each other record one level lower (HI for HIHI,
	 * LO for LOLO) with the same inputs and still in STATE_INTO is moved to STATE_ACK through
	 * updateState. Example: a HIHI alarm on input x moves an entered HI alarm on x, but leaves a
	 * HI alarm on y alone.
	 */
	public void resetRelated(AlarmRecord reference) {
		int referenceType = reference.getLimitType();

		if (referenceType == AlarmRecord.LIMIT_HIHI || referenceType == AlarmRecord.LIMIT_LOLO) {
			Enumeration e = alarms.elements();

			while (e.hasMoreElements()) {
				AlarmRecord r = (AlarmRecord) e.nextElement();

				if (r == reference) {
					continue;
				}

				int recordType = r.getLimitType();

				if ((referenceType == AlarmRecord.LIMIT_LOLO && recordType == AlarmRecord.LIMIT_LO)
						|| (referenceType == AlarmRecord.LIMIT_HIHI && recordType == AlarmRecord.LIMIT_HI)) {

					if (r.hasSameInputs(reference) && r.getStateCode() == AlarmRecord.STATE_INTO) {
						r.updateState(AlarmRecord.STATE_ACK);
					}
				}
			}
		}
	}

	private void swap(int pos1, int pos2) {
		AlarmRecord tmp = (AlarmRecord) alarms.elementAt(pos1);

		alarms.setElementAt(alarms.elementAt(pos2), pos1);
		alarms.setElementAt(tmp, pos2);
	}

	/**
	 * Swaps mirrored pairs up to the middle; for size 5 it swaps 0 with 4 and 1 with 3 and leaves
	 * 2 in place.
	 */
	private void reverse() {
		int size = alarms.size();

		for (int i = 0; i < size / 2; i++) {
			swap(i, size - i - 1);
		}
	}

	/**
	 * Each record, in list order, adds its own matching entry from h to keys and values.
	 */
	public void collectValues(Hashtable h, Vector keys, Vector values) {
		for (int s = 0; s < alarms.size(); s++) {
			AlarmRecord r = (AlarmRecord) alarms.elementAt(s);
			r.loadTexts(h, keys, values);
		}
	}
}
