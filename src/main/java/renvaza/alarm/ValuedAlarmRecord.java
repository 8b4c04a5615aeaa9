package renvaza.alarm;

/**
 Alarm record that keeps its values as strings.
 */
public class ValuedAlarmRecord extends AlarmRecord {
	private String[] values = new String[9];

	public double getValueAt(int ix) {
		// The slot must hold a numeric string. A null or non-numeric entry throws.
		return Double.valueOf(values[ix]).doubleValue();
	}
	
	protected void setValueAt(int ix, String value) {
		values[ix] = value;
	}
}
