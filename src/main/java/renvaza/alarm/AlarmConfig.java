package renvaza.alarm;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Hashtable;
import java.util.TimeZone;
import java.util.Vector;

import renvaza.RenvaZa;
import renvaza.util.MonitorCallback;
import renvaza.util.PeriodicCaller;

/**
 Alarmkonfiguration des Clients (alm_ini.xml): Alarmklassen, Alarmgruppen, Datums- und
 Zeitformat und die Variablenliste. Solange sie aktiv ist, werden die Alarmgruppen
 periodisch im Takt der Aktualisierungszeit ausgewertet.
 */
public class AlarmConfig implements MonitorCallback {
	private AlarmGroupList alarmGroups = new AlarmGroupList();
	private AlarmClassList alarmClasses = new AlarmClassList();
	private Hashtable variables = new Hashtable();
	private DateFormat dateFormat = new SimpleDateFormat("dd'.'MM'.'yyyy");
	private DateFormat timeFormat = new SimpleDateFormat("HH':'mm':'ss");
	private PeriodicCaller evaluator;

	public AlarmConfig() {
	}

	/**
	 Startet die periodische Auswertung der Alarmgruppen.
	 */
	public synchronized void activate() {
		// Only the first activate, or the first one after deactivate, creates and starts the
		// caller, so the update time is read only then. Later calls just resume the existing
		// caller.
		if (evaluator == null) {
			// 200 is used when the configured update time is null, blank or not an integer; the
			// value becomes the PeriodicCaller interval.
			int interval = 200;
			try {
				interval = Integer.parseInt(RenvaZa.m_stUpdateTime.trim());
			} catch (Exception e) {
			}
			evaluator = new PeriodicCaller(this, interval, 0);
			evaluator.setDaemon(true);
			evaluator.start();
		}
		// This also runs right after start, so a new caller is always explicitly in the resumed
		// state.
		evaluator.resumeCalls();
	}

	/**
	 Beendet die Auswertung; activate() startet sie neu.
	 */
	public synchronized void deactivate() {
		if (evaluator != null) {
			evaluator.pauseCalls();
			evaluator.terminate();
			// The terminated caller is dropped, so the next activate builds a new one instead of
			// resuming a stopped thread.
			evaluator = null;
		}
	}

	/**
	 * This runs on the caller's thread without the object's lock. The argument is not used.
	 */
	public void onTimer(int argument) {
		alarmGroups.updateAll();
	}

	/**
	 Variablen der Variablenliste (Name in Kleinbuchstaben ohne Punkt -> AlarmVariable).
	 */
	public Hashtable getVariables() {
		return variables;
	}

	public void setVariableList(Hashtable list) {
		variables = list;
	}

	/**
	 Sammelt die Statusvariablen der Alarme aller genannten Gruppen.
	 */
	public void fillAlarmVectors(Vector groupNames, Vector items, Vector values) {
		alarmGroups.loadTexts(variables, groupNames, items, values);
	}

	public AlarmGroupList getAlarmGroups() {
		return alarmGroups;
	}

	public void addAlarmGroup(AlarmGroup group) {
		alarmGroups.addGroup(group);
	}

	public AlarmClassList getAlarmClassList() {
		return alarmClasses;
	}

	public void addAlarmClass(AlarmClass alarmClass) {
		alarmClasses.addClass(alarmClass);
	}

	public void setDateFormat(String pattern) {
		dateFormat = new SimpleDateFormat(pattern);
	}

	public void setTimeFormat(String pattern) {
		timeFormat = new SimpleDateFormat(pattern);
	}

	public DateFormat getDateFormat() {
		// UTC is set again on every call, so a format replaced by setDateFormat also ends up in
		// UTC. Times are therefore shown without the local offset.
		dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		return dateFormat;
	}

	public DateFormat getTimeFormat() {
		// The same applies here: a pattern from setTimeFormat is also switched to UTC before it is
		// handed out.
		timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		return timeFormat;
	}

	/**
	 Die aktiven Alarme einer Gruppe haben sich geändert: alles neu zeichnen.
	 */
	public void notifyGroupChanged(AlarmGroup group) {
		if (RenvaZa.getInstance() != null) {
			RenvaZa.getInstance().doRepaintAll();
		}
	}
}
