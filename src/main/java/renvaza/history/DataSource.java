/*
 * Base for history stores that take timestamped text lines through append and return lines through
 * query. The parameter setters do nothing here, so only subclasses that override them react to
 * configuration.
 */
package renvaza.history;

import java.util.Vector;

public abstract class DataSource {
	public static final int TYPE_ALARM = 0;

	public static final int TYPE_EVENT = 1;

	public static final int TYPE_TRACE = 2;

	public static final int MODE_ALARM = 0;

	public static final int MODE_TREND = 1;

	public static final String SUFFIX_ALARM = "alm";

	public static final String SUFFIX_TREND = "trd";

	private String name;

	public abstract void append(long timestamp, String msg);

	public abstract Vector query(long timestamp, int count, boolean before);

	public void setParameter(String name, String value) {
	}

	public void setVectorParameter(String name, Vector values) {
	}

	public void setName(String s) {
		name = s;
	}

	public String getName() {
		return name;
	}
}
