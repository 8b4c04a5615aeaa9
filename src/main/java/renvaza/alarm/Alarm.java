package renvaza.alarm;

import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import renvaza.AlarmVariable;
import renvaza.RenvaZa;
import renvaza.expression.DataValue;
import renvaza.expression.TextValue;
import renvaza.monitor.VisuMonitor;
import renvaza.util.TimeUtil;
import renvaza.util.VectorUtil;

/**
 * Alarm driven by nine input slots. Slot 0 is the value, 4 the remove condition, 5 the acknowledge
 * variable, 6 a flag code and text key, and 7 and 8 the outputs and date/time.
 */
public class Alarm extends AlarmRecord {
	private AlarmVariable primaryOutput;

	private AlarmVariable secondaryOutput;

	private Vector[] inputs = new Vector[9];

	private AlarmCheck limitCheck = null;

	private AlarmGroupLookup group = new AlarmGroupLookup(this);

	private String groupName = "";

	private int inputHash;

	private int level;

	private boolean firstRun = true;

	private double lastValue;

	/**
	 * If the remove or group condition holds, this reports whether the alarm was active and resets
	 * it to 0. Otherwise it re-checks with the code from slot 6.
	 */
	public boolean evaluate() {
		boolean result = false;

		// Quittieren?
		if (canRemove() || group.getGroup().evaluateCondition()) {
			result = getStateCode() != 0;

			setState(0); // Muss noch gelöscht werden
		} else {
			result = updateState((int) getValueAt(6));
		}

		return result;
	}

	public boolean canRemove() {

		if (inputs[4] != null) { // Input muss gesetzt sein
			// Status...
			DataValue rm = VectorUtil.resolveValue(inputs[4]);

			if (rm != null) {
				return rm.getBooleanValue();
			}
		}

		return false;
	}

	/**
	 * Quittiert den Alarm, indem die Quittiervariable auf 1 gesetzt wird.
	 */

	public void acknowledge() {
		// "1" is written only when slot 5 is exactly one TextValue naming a known variable of data
		// type 0.
		if (inputs[5] == null)
			return;

		if (inputs[5].size() == 1
				&& inputs[5].elementAt(0) instanceof TextValue) {
			TextValue value = ((TextValue) inputs[5].elementAt(0));

			AlarmVariable var = RenvaZa.getOnlineLayer().getVariableByName(
					value.getVariableName());

			if (var != null && var.getDataType() == 0) {
				RenvaZa.getOnlineLayer().writeVariable(value.getVariableName(), "1");
			}
		}
	}

	public int getState() {
		return this.level;
	}

	public boolean activateOutputs() {
		VisuMonitor online = RenvaZa.getOnlineLayer();
		boolean result = false;

		// Only outputs in write state 0 are marked 1 and registered, and true means at least one
		// changed.
		if (primaryOutput != null && primaryOutput.getWriteState() == 0) {
			primaryOutput.setWriteState(1);
			online.addAlarmEntry(primaryOutput.getName(), primaryOutput);
			result = true;
		}

		if (secondaryOutput != null && secondaryOutput.getWriteState() == 0) {
			secondaryOutput.setWriteState(1);
			online.addAlarmEntry(secondaryOutput.getName(), secondaryOutput);
			result = true;
		}

		return result;
	}

	public boolean deactivateOutputs() {
		VisuMonitor online = RenvaZa.getOnlineLayer();
		boolean result = false;

		// Only outputs in write state 2 are removed. Outputs still in state 1 are left alone.
		if (primaryOutput != null && primaryOutput.getWriteState() == 2) {
			online.removeAlarmEntry(primaryOutput.getName(), primaryOutput);
			primaryOutput.setWriteState(0);
			result = true;
		}

		if (secondaryOutput != null && secondaryOutput.getWriteState() == 2) {
			online.removeAlarmEntry(secondaryOutput.getName(), secondaryOutput);
			secondaryOutput.setWriteState(0);
			result = true;
		}

		return result;
	}

	public Date updateTimestamp() {
		// Ausgangswerte stauts......

		if (firstRun) {
			primaryOutput = getOutput(7);

			if (primaryOutput != null) {
				primaryOutput.setDataType(5);
			}

			secondaryOutput = getOutput(8);

			if (secondaryOutput != null) {
				secondaryOutput.setDataType(5);
			}

			firstRun = false;
		}

		long date = (long) readInput(7);
		long time = (long) readInput(8);

		return new Date(TimeUtil.combineDateTime(date, time));
	}

	public synchronized boolean updateState(int checkCode) {

		// The order matters here. The alarm class processes the alarm with the new state and
		// timestamp: at once when it has no date and time outputs, before lastValue is updated, so
		// getValueAt(0) still returns the previous value during processing; else once the outputs
		// queued by activateOutputs have been read (deactivateOutputs below).
		if (getStateCode() != checkCode) {
			// Neuer Status
			this.level = checkCode;
			setState(level);

			setTimestamp(updateTimestamp());

			activateOutputs();
			if (primaryOutput == null && secondaryOutput == null)
				this.getAlarmClass().runActions(this);

			// Alter Wert
			lastValue = readInput(0);

			return false;
		} else {
			// An unchanged state returns true only when an output was deactivated.
			if (deactivateOutputs()) {
				setTimestamp(updateTimestamp());
				this.getAlarmClass().runActions(this);

				return true;
			}
		}

		return false;
	}

	private void notifyGroup() {
		group.getGroup().removeRecord(this);
	}

	public void loadValues(Vector v, int slot) {
		inputs[slot] = v;

		if (slot == 0) {
			String tmp = "";

			Enumeration e = v.elements();

			while (e.hasMoreElements()) {
				DataValue d = (DataValue) e.nextElement();

				tmp += d.toString();
			}

			// Hash of the concatenated value expressions. hasSameInputs treats equal hashes as the
			// same input, so different inputs can collide.
			inputHash = tmp.hashCode();
		}
	}

	public boolean hasSameInputs(AlarmRecord r2) { // Gleiche Eingangswerte?
		if (r2 instanceof Alarm) {
			return this.inputHash == ((Alarm) r2).inputHash;
		}

		return false;
	}

	public void setLimitType(int t) {
		super.setLimitType(t);
		// The checker is replaced so that it always matches the current limit type.
		limitCheck = AlarmCheckFactory.create(t);
	}

	public void setAlarmGroupName(String groupName) {
		this.groupName = groupName;
	}

	public double getValueAt(int i) {
		// Slot 0 returns the value stored at the last state change, not the live value.
		if (i == 0) {
			return lastValue;
		}

		return readInput(i);
	}

	/**
	 * A missing slot or an unresolved value reads as 0. Booleans read as 1 or 0, and other
	 * numbers as their value, and other values (texts, time literals) as 0.
	 */
	public double readInput(int i) {
		if (inputs[i] == null)
			return 0;

		DataValue d = VectorUtil.resolveValue(inputs[i]);

		if (d == null)
			return 0.0;

		Object o = d.getValue();

		if (o != null) {
			if (o instanceof Boolean) {
				return ((Boolean) o).booleanValue() ? 1 : 0;
			}

			return o instanceof Number ? ((Number) o).doubleValue() : 0.0;
		}

		return 0.0;
	}

	public AlarmVariable getOutput(int slot) {
		AlarmVariable result = null;

		if (inputs[slot] != null) {
			DataValue d = VectorUtil.resolveValue(inputs[slot]);

			if (d != null) {
				if (d instanceof TextValue) {
					TextValue val = (TextValue) d;

					result = RenvaZa.getOnlineLayer().getVariableByName(
							val.getVariableName());
				}
			}
		}

		return result;
	}

	public AlarmGroup getAlarmGroup() {
		AlarmGroup val = RenvaZa.getAlarmConfig().getAlarmGroups().findGroup(
				groupName);

		if (val == null) {
			// An unknown group name yields a new AlarmGroup on every call.
			val = new AlarmGroup();

			if (RenvaZa.DEBUG)
				System.out.println("AlarmGroup " + groupName
						+ " nicht vorhanden. Neue Erstellt!");
		}

		return val;
	}

	public AlarmGroup getGroup() {
		return group.getGroup();
	}

	public String serialize() {
		String result = super.serialize();

		// Input 0 bis 4
		int k = 0;

		// Slots 0 to 4 are appended, each followed by ';'. Slot 0 is the stored value.
		for (k = 0; k < 5; k++) {

			result += getValueAt(k) + ";";
		}

		// Input 6 ist Text
		return result;
	}

	public void loadTexts(Hashtable h, Vector keys, Vector values) {
		// Slot 6 must hold a TextValue. The pair is added only when its text is a key of h.
		TextValue val = (TextValue) inputs[6].elementAt(0);

		if (h.get(val.getVariableName()) != null) {
			values.addElement(h.get(val.getVariableName()));
			keys.addElement(val.getVariableName());
		}
	}
}
