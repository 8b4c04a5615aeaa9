package renvaza.alarm;

/**
 Defines the check method for an AlarmRecord. Implementations of this class form a small
 strategy framework.
 */

public abstract class AlarmCheck {
	/**
	 * The limit type code this strategy was created for.
	 */
	private int type;

	public AlarmCheck(int newType) {
		type = newType;
	}

	public int getType() {
		return type;
	}

	/**
	 * Returns an AlarmRecord.STATE_* code. The rate and deadband checks return STATE_NORMAL when
	 * no transition applies.
	 */
	public abstract int check(AlarmRecord ar);
}
