package renvaza.alarm;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Alarm checks with hysteresis, and the alarm list's sorting.
 */
public class AlarmRecordTest {

	/** A record in the given state; values by slot: current, limit, target, deadband. */
	static AlarmRecord record(int state, String... values) {
		ValuedAlarmRecord r = new ValuedAlarmRecord();
		for (int i = 0; i < values.length; i++)
			r.setValueAt(i, values[i]);
		// The state is set after the values.
		r.setState(state);
		return r;
	}

	@Test
	public void activeLowAlarmsStayUntilTheValueClearsTheHysteresis() {
		// LO limit 100, hysteresis 5 %: 97 is still below the limit, 106 is back
		assertEquals(0, new AlarmComparator(3).check(record(1, "97", "100", "0", "5")));
		// 100 plus 5 % is 105, so 106 clears the hysteresis and 97 does not.
		assertEquals(4, new AlarmComparator(3).check(record(1, "106", "100", "0", "5")));
		// DEV- target 100, 10 % deviation, 10 % hysteresis: 85 is below 100 - 8.5
		assertEquals(0, new DeadbandCheck(6).check(record(1, "85", "10", "100", "10")));
	}

	@Test
	public void sortByPriorityOrdersTheList() {
		AlarmList list = new AlarmList();
		for (int priority : new int[] { 3, 1, 2 }) {
			AlarmRecord r = record(0);
			r.setPriority(priority);
			list.addAlarm(r);
		}
		// Priorities were added as 3, 1, 2.
		list.sortByPriority(0, true);
		for (int i = 0; i < 3; i++)
			assertEquals(i + 1, list.getAlarm(i).getPriority());
	}
}
