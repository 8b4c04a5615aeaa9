package renvaza.alarm;

/**
 Factory for checking strategies.
 */
// MAYBE: can be made prettier, OO-orientaed when run-time code generation methos become available.
public class AlarmCheckFactory {

	/**
	 * Codes match AlarmRecord.LIMIT_*: 0–1 digital, 2–5 comparator, 6–7 deadband, 8 rate. Any
	 * other code returns null, which callers must handle.
	 */
	public static AlarmCheck create(int alarmType) {
		switch (alarmType) {
		    case AlarmRecord.LIMIT_DIG0:
		    case AlarmRecord.LIMIT_DIG1:
		    	return new DigitalCheck(alarmType);

		    case AlarmRecord.LIMIT_LOLO:
		    case AlarmRecord.LIMIT_LO:
		    case AlarmRecord.LIMIT_HI:
		    case AlarmRecord.LIMIT_HIHI:
		    	return new AlarmComparator(alarmType);

		    case AlarmRecord.LIMIT_DEV_MINUS:
		    case AlarmRecord.LIMIT_DEV_PLUS:
		    	return new DeadbandCheck(alarmType);

		    case AlarmRecord.LIMIT_ROC:
		    	return new RateCheck(alarmType);

		    default:
		    	break;

		}
		return null;
	}


}
