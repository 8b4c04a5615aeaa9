/*
 * Answers history queries by sending a pipe-separated request to the online monitor layer and
 * parsing its newline-separated reply into lines that begin with a combined timestamp. append does
 * nothing, so this source only reads.
 */
package renvaza.history;

import java.util.Date;
import java.util.StringTokenizer;
import java.util.Vector;

import renvaza.RenvaZa;
import renvaza.monitor.VisuMonitor;
import renvaza.util.LongHolder;
import renvaza.util.TimeUtil;

public class MemoryDataSource extends DataSource {
	private int type = 0;

	private String fileName = null;

	public MemoryDataSource(int type) {
		this.type = type;
	}

	public void setParameter(String name, String value) {
		if (name.equals("file")) {
			fileName = value;
		}
	}

	public void append(long timestamp, String msg) {
	}

	public Vector query(long timestamp, int count, boolean before) {
		VisuMonitor online = RenvaZa.getOnlineLayer();
		LongHolder date = new LongHolder(0);
		LongHolder time = new LongHolder(0);

		Date d = new Date(timestamp);

		// Zum Online-Layer wird das Datum benötigt........
		TimeUtil.splitDateTime(timestamp, date, time);
		timestamp = TimeUtil.combineDateTime(date.getValue(), time.getValue());

		Vector result = new Vector();

		// The request reads |6|file|alm or trd|count|date|time|mode|, with mode 2 when before is
		// set and 0 otherwise. Example: count 20, alarm type, before false gives
		// |6|name|alm|20|date|time|0|.
		StringBuffer request = new StringBuffer();
		request.append("|6|");
		request.append(fileName + "|");

		// Typ
		if (type == MODE_ALARM) {
			request.append("alm|");
		} else {
			request.append("trd|");
		}

		// Anzahl
		request.append(count + "|");
		// Datum
		request.append(date.getValue() + "|");
		// Zeit
		request.append(time.getValue() + "|");
		// Modus
		request.append((before ? "2" : "0") + "|");

		// The reply is read as the text after this request prefix in the same buffer.
		String beginning = request.toString();

		// Eigentlicher Befehl
		online.sendMonitorRequest(result, request, 6);
		String temp = request.toString();

		// Anfrage weglassen
		StringTokenizer t = new StringTokenizer(temp.substring(beginning
				.length()), "\n");

		while (t.hasMoreTokens()) {
			// Delimiters come back as tokens, so the middle nextToken skips the ';' between date
			// and time. A line whose date or time is not a number is skipped.
			StringTokenizer t2 = new StringTokenizer(t.nextToken(), ";", true);

			// Zeilenformat: Datum;Zeit;... (Trennzeichen werden als Token
			// geliefert)

			// long
			long tmpDate;
			long tmpTime;

			try {
				tmpDate = new Long(t2.nextToken()).longValue();
				t2.nextToken();
				tmpTime = new Long(t2.nextToken()).longValue();
			} catch (NumberFormatException e) {
				if (RenvaZa.DEBUG)
					System.out
							.println("Exception in PLCDatabase.load: " + e);
				continue;
			}

			StringBuffer lineBuf = new StringBuffer();

			// The rest of the line, separators included, follows unchanged; date;time;text becomes
			// the combined timestamp followed by ;text.
			lineBuf.append(TimeUtil.combineDateTime(tmpDate, tmpTime));

			while (t2.hasMoreElements()) {
				lineBuf.append(t2.nextToken());
			}

			result.addElement(lineBuf.toString());

		}

		return result;
	}

}
