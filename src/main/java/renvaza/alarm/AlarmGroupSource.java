/*
 * Declares one accessor for objects that supply their AlarmGroup.
 */
package renvaza.alarm;

public interface AlarmGroupSource {
	public AlarmGroup getAlarmGroup();
}
