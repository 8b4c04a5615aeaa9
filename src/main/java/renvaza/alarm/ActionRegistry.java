/*
 * Creates an AlarmAction from a case-insensitive name and keeps an ordered list of registered
 * actions; runActions passes a record to each registered action whose event flags include the
 * record's current state.
 */
package renvaza.alarm;

import java.util.Enumeration;
import java.util.Vector;

public class ActionRegistry {
	private Vector actions = new Vector();

	/**
	 * Returns null for any name other than the four recognized ones, and a null name throws
	 * NullPointerException.
	 */
	public static AlarmAction createAction(String name) {
		if (name.equalsIgnoreCase("email")) {
			return new EmailAction();
		} else if (name.equalsIgnoreCase("save")) {
			return new DatabaseSaveAction();
		} else if (name.equalsIgnoreCase("print")) {
			return new PrinterAction();
		} else if (name.equalsIgnoreCase("message")) {
			return new OpenAlarmPanelAction();
		} else
			return null;
	}

	public void addAction(AlarmAction action) {
		actions.addElement(action);
	}

	public void runActions(AlarmRecord record) {
		Enumeration e = actions.elements();

		while (e.hasMoreElements()) {
			AlarmAction action = (AlarmAction) e.nextElement();

			if (action.hasEventFlag(record.getState())) {
				action.execute(record);
			}
		}
	}
}
