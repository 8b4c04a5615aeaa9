/*
 * Keeps a history as a series of text files, each tracked by a FileSegment with its path, line
 * count and first and last timestamp. append writes to the newest segment and opens a new numbered
 * file when pendingLines reports no room. pendingLines answers from a rotation flag, set by
 * checkRotation after a time interval or by requestRotation from an expression, or from an entry
 * limit. query reads lines whose leading number is after a given time, starting at the segment
 * covering it, and deleteOlderThan drops old segments from the list.
 */
package renvaza.history;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.util.Vector;

import renvaza.expression.DataValue;

public class FileHistory extends DataSource {

	// Verlaufs-Typen
	public final static int KIND_ALARM = 0;

	public final static int KIND_TREND = 1;

	public final static int KIND_EVENT = 2;

	public final static int KIND_TRACE = 3;

	public final static int KIND_BATCH = 4;

	public final static int KIND_GROUP = 5;

	public final static int KIND_HOURLY = 6;

	public final static String DEFAULT_ROOT = "c:\\";

	/**
	 * Chooses the suffix in suffix(); kinds other than alarm and trend get txt.
	 */
	private int type = KIND_ALARM;

	/**
	 * Segments in creation order; the last one is the file append writes to.
	 */
	private Vector files;

	/**
	 * Number appended to fileBase in the next name, starting at 0, so names run base0, base1 and
	 * so on.
	 */
	private int fileCounter;

	/**
	 * Set by checkRotation or requestRotation and cleared by the next pendingLines call, which
	 * then forces a new file.
	 */
	private boolean rotatePending;

	/**
	 * Start of the current checkRotation interval; 0 means no interval has started.
	 */
	private long lastCheck;

	/**
	 * Null or empty makes pendingLines return 0, so the next append opens a file.
	 */
	private String currentFile;

	private int databaseId = 0;

	private String historyName = null;

	private String fileBase = null;

	private String path = null;

	/**
	 * 1 to 4 select hourly, daily, weekly or 28-day rotation in checkRotation, and 6 limits
	 * entries per file in pendingLines.
	 */
	private int changeType = 0;

	/**
	 * Retention in days for deleteOlderThan; 0 keeps every segment.
	 */
	private int deleteDays = 0;

	private DataValue changeExpression = null;

	private long lastTime = 0;

	public FileHistory(int type) {
		this.type = type;
		files = new Vector();
		fileCounter = 0;
		rotatePending = false;
	}

	/**
	 * Setzt einen Konfigurationsparameter, z.B. "file" oder "path".
	 */

	public void setParameter(String key, String value) {
		// Numeric values are parsed with Integer, so non-numeric text throws NumberFormatException
		// to the caller; unknown keys are ignored.
		if (key.equals("database-id")) {
			databaseId = new Integer(value).intValue();
		} else if (key.equals("name")) {
			historyName = value;
		} else if (key.equals("file")) {
			fileBase = value;
		} else if (key.equals("path")) {
			this.path = value;
		} else if (key.equals("file-change-type")) {
			changeType = new Integer(value).intValue();
		} else if (key.equals("file-delete-days")) {
			deleteDays = new Integer(value).intValue();
		}
	}

	public void setVectorParameter(String name, Vector values) {
		// Only the first element of the vector becomes the change expression.
		if (name.equalsIgnoreCase("expr-file-change")) {
			changeExpression = (DataValue) values.elementAt(0);
		}
	}

	public void append(long timestamp, String msg) {
		FileSegment s;

		// pendingLines(1) gives 0 when there is no current file, a rotation is pending or the
		// entry limit is reached; the new segment starts and ends at this timestamp with no lines.
		if (pendingLines(1) == 0) { // Neue Datei zum schreiben anlegen
			s = new FileSegment(nextFileName(), 0, timestamp, timestamp);
			files.addElement(s);
		}

		try {
			// Anzahl der Einträge erhöhen
			s = (FileSegment) files.elementAt(files.size() - 1);
			// Count and end time change before the file is opened, so they change even when the
			// write then throws.
			s.lineCount++;
			s.endTime = timestamp;

			// Eintrag in Datei
			String text = msg + "\n"; // nicht plattformneutral

			// Anhängen
			FileWriter out = new FileWriter(s.path, true);
			out.write(text);
			out.flush();
			out.close();

			// Countersetzung
			int i = 0;

			if ((timestamp - lastTime) > 1000 && lastTime != 0) {
				i++;
			}

			// Behalte Millisekunde
			lastTime = timestamp;

		} catch (Exception e) {
			// Fehler werden ignoriert
		}
	}

	/**
	 * With after 0, reading starts at the first segment. Otherwise it starts at the last segment
	 * whose range contains after, or at the first segment when none does.
	 */
	public Vector query(long after, int max, boolean up) {
		Vector buffer = new Vector();

		Object in = null;
		int fileIndex = 0;

		// Anfang der gewünschten Datei ermitteln
		if (after != 0) {
			for (int i = files.size() - 1; i >= 0; i--) {
				FileSegment s = (FileSegment) files.elementAt(i);

				if (s.startTime <= after && s.endTime >= after) {
					fileIndex = i;

					break;
				}
			}
		}

		FileSegment s = files.isEmpty() ? null : (FileSegment) files.elementAt(fileIndex);

		if (s == null) {
			return buffer;
		}

		int readed = 0; // Anzahl der gelesenen Zeilen
		int required;

		// With up, required is max+2, and the line just before the first match is added once
		// without being counted. That added line is the empty string when a file's first line
		// already matches.
		if (up) {
			required = max + 2;
		} else {
			required = max;
		}

		String line;
		int firstLine = 0;

		while (readed < required) { // Mehrdatei-Fähigkeit
			try {
				BufferedReader stream = new BufferedReader(
						new InputStreamReader(new FileInputStream(new File(
								s.path))));

				String lastLine = "";

				while (((line = stream.readLine()) != null) && readed < required) {
					// Each line must start with a number before ';'. A line without ';' or with a
					// non-numeric prefix throws, and the lines gathered so far are returned.
					int i = line.indexOf(';');

					String tmp = line.substring(0, i);

					Long toCompare = new Long(tmp);

					// Only timestamps strictly greater than after are taken, so a line stamped
					// exactly after is skipped.
					if (toCompare.longValue() > after) {
						// Vorherige Zeile einmalig mitliefern
						if (up) {
							buffer.addElement(lastLine);

							up = false;
						}

						buffer.addElement(line);

						readed++;
					}

					lastLine = line;
				}

				stream.close();
			} catch (Exception err) {
				return buffer;
			}

			// Continues into following segments until enough lines are read or the list ends;
			// lastLine starts empty again in each file.
			if (readed < required) { // Weitersuchen in der nächsten Datei
				fileIndex++;

				if (fileIndex > files.size() - 1) {
					break;
				}

				s = (FileSegment) files.elementAt(fileIndex);

				if (s == null) {
					break;
				}
			}
		}

		return buffer;
	}

	/**
	 * Removes segments from the front while their last entry is older than deleteDays before time,
	 * stopping at the first newer one. Example: deleteDays 7 gives maxTime = time - 604800000.
	 * Only list entries are dropped; this method touches no file on disk.
	 */
	public void deleteOlderThan(long time) {
		// Keine Datenlöschung
		if (deleteDays == 0) {
			return;
		}

		long maxTime = time - deleteDays * 24 * 3600 * 1000L;

		FileSegment s = files.isEmpty() ? null : (FileSegment) files
				.elementAt(0);

		int count = 0;

		while (s != null && s.endTime < maxTime) {
			files.removeElementAt(0);

			s = files.isEmpty() ? null : (FileSegment) files.elementAt(0);

			count++;
		}

		// With every segment gone the next entry starts a new file.
		if (files.isEmpty()) {
			currentFile = null;
		}
	}

	/**
	 * An empty path uses DEFAULT_ROOT. A path without ':' is appended to DEFAULT_ROOT, and one
	 * with ':' is used as given; the path is joined to fileBase with no separator. Example: path
	 * hist\, fileBase al, counter 2, alarm kind gives c:\hist\al2.alm.
	 */
	public String nextFileName() {
		String name;

		if (path.length() == 0) { // Kein Pfad: Standardverzeichnis c:\
			name = DEFAULT_ROOT + fileBase + fileCounter;
		} else if (path.indexOf(":") < 0) {
			name = DEFAULT_ROOT + path + fileBase + fileCounter;
		} else {
			name = path + fileBase + fileCounter;
		}

		name = name + "." + suffix();

		++fileCounter;

		currentFile = name;

		return currentFile;
	}

	public void requestRotation() {
		// A true expression only sets the flag; the next append opens the new file.
		if (changeExpression.getBooleanValue()) { // Wenn Expression "wahr"
			rotatePending = true;
		}
	}

	/**
	 * Sums line counts of the segments still listed, so segments dropped by deleteOlderThan no
	 * longer count.
	 */
	public long countLines() {
		int count = 0;

		for (int i = 0; i < files.size(); i++) {
			count += ((FileSegment) files.elementAt(i)).lineCount;
		}

		return count;
	}

	/**
	 * Returns how many more lines fit in the current file, 0 meaning a new file is needed; without
	 * an entry limit it returns requested. Consuming a pending rotation also restarts the
	 * checkRotation interval.
	 */
	public int pendingLines(int requested) {
		int result = 0;

		if (currentFile == null || currentFile.length() == 0) {
			return result;
		}

		if (rotatePending) { // Neue Datei
			rotatePending = false;

			lastCheck = System.currentTimeMillis();

			return result;
		}

		result = requested;

		// The expression's number is the maximum lines per file, 1000 when it is 0 or below.
		// Example: limit 500 with 480 lines gives 20, and with 520 lines gives 0.
		if (changeType == 6 /* Einträge */) {
			result = 0;

			// Letzte ermitteln
			FileSegment s = (FileSegment) files.elementAt(files.size() - 1);

			int lines = 0;

			if (s != null) {
				lines = s.lineCount;
				double maxEntries = changeExpression.getNumber().doubleValue();

				if (maxEntries <= 0) {
					maxEntries = 1000;
				}

				result = ((int) maxEntries) - lines;
			}

			if (result < 0) {
				result = 0;
			}

		}

		return result;
	}

	public String suffix() {
		String result;

		switch (type) {
		case KIND_ALARM:

			result = SUFFIX_ALARM;

			break;

		case KIND_TREND:

			result = SUFFIX_TREND;

			break;

		default:

			result = "txt";

			break;
		}

		return result;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * Bookkeeping for one file; its times are the timestamps passed to append.
	 */
	class FileSegment {
		String path; // Pfad

		int lineCount; // Anzahl Zeilen

		long startTime; // Zeit des ersten Eintrags

		/**
		 * Timestamp of the latest entry; deleteOlderThan compares it with the retention limit.
		 */
		long endTime;

		public FileSegment(String path, int lineCount, long startTime,
				long endTime) {
			this.path = path;

			this.lineCount = lineCount;

			this.startTime = startTime;

			this.endTime = endTime;
		}
	}

	/**
	 * Applies retention first. The first call only starts the interval, and later calls set
	 * rotatePending once the changeType interval has passed. lastCheck is restarted by
	 * pendingLines when it consumes the flag, not here. Example: changeType 2 with 25 hours
	 * elapsed sets the flag.
	 */
	public void checkRotation() {
		long currentTime = System.currentTimeMillis();

		// Alte Einträge löschen
		deleteOlderThan(currentTime);

		if (lastCheck == 0) {
			lastCheck = System.currentTimeMillis();

			return;
		}

		boolean check = false;

		switch (changeType) {
		case 1: // 1 Stunde
			check = (currentTime - lastCheck) > 3600000;

			break;

		case 2: // Tag
			check = (currentTime - lastCheck) > 86400000;

			break;

		case 3: // Woche
			check = (currentTime - lastCheck) > 604800000;

			break;

		// 28 × 86400000 = 2419200000 ms exceeds int range, hence the long literal.
		case 4: // Monat (28 Tage)
			check = (currentTime - lastCheck) > 2419200000L;

			break;

		default:
			break;
		}

		if (check) {
			rotatePending = true;
		}

	}
}
