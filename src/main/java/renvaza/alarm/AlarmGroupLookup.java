/*
 * Resolves the group from its source on first call and caches it; a null result isn't cached, so
 * later calls ask the source again.
 */
package renvaza.alarm;

import renvaza.RenvaZa;

public class AlarmGroupLookup {
	private AlarmGroup group;
	private AlarmGroupSource source;

	public AlarmGroupLookup(AlarmGroupSource agSource) {
		source = agSource;
	}

	public AlarmGroup getGroup() {
		if (group == null) {
			group = source.getAlarmGroup();

			if (group == null) {
				if (RenvaZa.DEBUG)
					System.out.println("AlarmGroup nicht vorhanden.");
			}
		}

		return group;
	}
}
