package renvaza.alarm;

import renvaza.RenvaZa;
import renvaza.history.DataSource;

/**
 This Action writes the AlarmRecord into the associated Database. The Database of a 
 corresponding AlarmGroup is used, if no Database is available an error message is printed in debug mode.
 */
public class DatabaseSaveAction extends AlarmAction {

	public DatabaseSaveAction() {
	}

	/**
	 Saves the alarm to the Database.
	 @param ar the AlarmRecord to process.
	 */
	public void execute(AlarmRecord ar) {
		// The record's group must be non-null here. The base AlarmRecord returns null.
		AlarmGroup owner = ar.getGroup();
		DataSource db = owner.getDatabase();
		if (db != null) {
			// The alarm time is written as the key and serialize() as the payload.
			db.append(ar.getTimeMillis(), ar.serialize());
		} else {
			if (RenvaZa.DEBUG) {
				System.out.println("AlarmSaveAction: can't save Alarm because Database not found");
			}
		}
	}

	/**
	 Applies the AlarmAction specific properties from the .ini file
	 ARGUMENTS:
	 @param key 	the key of the property, starting with "alarmaction-" (all lowercase)
	 @param value	the value of the property
	 @return ture if the property has been applied
	 */
	public boolean applyProperty(String key, String value) {
		boolean result = true;
		// Recognised here so that it is not passed on to AlarmAction, which would report it as
		// unknown.
		if (key.equalsIgnoreCase("alarmaction-save-dbid")) {
		} else {
			result = super.applyProperty(key, value) && result;
		}
		return result;
	}
}
