/*
 * Holds a group's alarm records and a second list with those not in STATE_NORMAL. update()
 * evaluates every record through the AlarmList and, only when that reports a change, rebuilds the
 * active list and passes the group to the shared AlarmConfig. Acknowledgement works on the active
 * list, so it sees the set built by the last rebuild. The condition vector is resolved to a
 * boolean on request.
 */
package renvaza.alarm;

import java.util.Hashtable;
import java.util.Vector;

import renvaza.RenvaZa;
import renvaza.expression.DataValue;
import renvaza.history.DataSource;
import renvaza.util.VectorUtil;

// MAYBE: Record Sorting/implementierung verwaltung von Alarmen

/**
 Organisiert Gruppe von Register und Zuordnung von Alarmproperties.
 */

public class AlarmGroup {
	private AlarmList records = new AlarmList();
	private Vector condition = null;
	private AlarmList activeRecords = new AlarmList();
	private String name;
	/**
	 * Taken from RenvaZa once, when the group is created, so update() notifies that instance.
	 */
	private AlarmConfig config = RenvaZa.getAlarmConfig();
	private DataSource database;

	public AlarmGroup() {
	}

	public synchronized void update() {
		boolean refresh = records.evaluateAll();
		if (refresh) {
			rebuildActiveRecords();
			config.notifyGroupChanged(this);
		} // if
	}

	/**
	 * A new list replaces activeRecords instead of clearing it, so a caller still holding the list
	 * returned by getActiveRecords keeps the old contents.
	 */
	public void rebuildActiveRecords() {
		// getrennte Liste für aktive Alarme
		activeRecords = new AlarmList();

		AlarmRecord currentRecord = null;
		for (int ix = 0; ix < records.size(); ix++) {
			currentRecord = records.getAlarm(ix);

			if (currentRecord.getStateCode() != AlarmRecord.STATE_NORMAL){
				activeRecords.addAlarm(currentRecord);
			}
		}
	}

	/**
	 * Returns false both when no condition is set and when it resolves to null.
	 */
	public boolean evaluateCondition() {
		if (condition != null) {
			DataValue dataV = VectorUtil.resolveValue(condition);

			if (dataV != null) {
				return dataV.getBooleanValue();
			}
		}

		return false;
	}

	public String toString() {
		return name;
	}

	public void addRecord(AlarmRecord ar) {
		records.addAlarm(ar);
		// MAYBE: Sort After addition?
	}

	public void setCondition(Vector con) {
		condition = con;
	}

	/**
	 * Only records that were active at the last rebuild are acknowledged.
	 */
	public void acknowledgeRecords(int attribute, boolean all) {
		activeRecords.acknowledgeAlarms(attribute, all);
	}

	public String getName() {
		return name;
	}

	public void setName(String nm) {
		name = nm;
	}

	public void setDatabase(DataSource database) {
		this.database = database;
	}

	/**
	 Removes all relevant active alarms identified by the supplied selector
	 */
	public void removeRecord(AlarmRecord selector) {
		records.resetRelated(selector);
	}

	public AlarmList getActiveRecords() {
		return activeRecords;
	}

	public DataSource getDatabase() {
		return database;
	}

	/**
	 * Loading all Predefinedstates and Commentstrings of all AlarmRecords.
	 */
	public void loadTexts(Hashtable containValues, Vector currentStates, Vector storedStates) {
		records.collectValues(containValues, currentStates, storedStates);
	}
}
