/*
 * Keeps the last capacity lines in memory as time;msg strings, overwriting the oldest once full;
 * query always returns an empty vector.
 */
package renvaza.history;

import java.util.Vector;

public class MemoryHistory extends DataSource {
	private Vector entries = new Vector();

	private int capacity;

	private int nextIndex;

	public MemoryHistory(int size) {
		capacity = size;
		nextIndex = 0;
	}

	public void append(long time, String msg) {
		String line = time + ";" + msg;

		if (entries.size() < capacity) {
			entries.addElement(line);
		} else {
			// Example: capacity 3 sends the fourth line to slot 0 and the fifth to slot 1.
			entries.setElementAt(line, nextIndex);

			nextIndex++;
			nextIndex %= capacity;
		}
	}

	public Vector query(long after, int max, boolean up) {
		return new Vector();
	}
}
