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
//MAYBE: constants
		    case 0:
		    case 1:
		    	return new DigitalCheck(alarmType);

		    case 2:
		    case 3:
		    case 4:
		    case 5:
		    	return new AlarmComparator(alarmType);

		    case 6:
		    case 7:
		    	return new DeadbandCheck(alarmType);

		    case 8:
		    	return new RateCheck(alarmType);

		    default:
		    	break;

		}
		return null;
	}


}
