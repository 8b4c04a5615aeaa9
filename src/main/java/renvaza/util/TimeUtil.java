package renvaza.util;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.StringTokenizer;
import java.util.TimeZone;

//
// Class TimeUtil
//
// conversions between PLC time values and their texts: DATE in seconds since 1970,
// TIME_OF_DAY and TIME in milliseconds; all in UTC, as the PLC counts them
//

public class TimeUtil
{
	private static final long DAY_MS=86400000L;

	// DATE (seconds) as yyyy-mm-dd
	public static String formatDate(long seconds)
	{
		// UTC so that the local time zone doesn't move the day: 0 gives 1970-01-01 on every
		// machine.
		Calendar c=new GregorianCalendar(TimeZone.getTimeZone("UTC"));
		c.setTimeInMillis(seconds*1000);
		return c.get(Calendar.YEAR)+"-"+pad(c.get(Calendar.MONTH)+1,2)+"-"+pad(c.get(Calendar.DAY_OF_MONTH),2);
	}

	// TIME_OF_DAY (ms since midnight) as hh:mm:ss, with .mmm when there are milliseconds
	public static String formatTime(long ms)
	{
		// Hours aren't taken modulo 24, so a value of a day or more shows hours above 23; 90000000
		// gives "25:00:00".
		String s=pad((int)(ms/3600000),2)+":"+pad((int)(ms/60000%60),2)+":"+pad((int)(ms/1000%60),2);
		if (ms%1000!=0)
			s+="."+pad((int)(ms%1000),3);
		return s;
	}

	// TIME (ms) as the whole literal, e.g. T#1h2m3s4ms
	public static String formatDuration(long ms)
	{
		StringBuffer buf=new StringBuffer("T#");
		long[] units={DAY_MS,3600000,60000,1000,1};
		String[] names={"d","h","m","s","ms"};
		for (int i=0;i<units.length;i++)
		{
			long n=ms/units[i];
			ms%=units[i];
			// Units of 0 are left out, and "ms" is written only when nothing else was, so 0 gives
			// "T#0ms" and 5402005 gives "T#1h30m2s5ms".
			if (n!=0 || (i==units.length-1 && buf.length()==2))
				buf.append(n).append(names[i]);
		}
		return buf.toString();
	}

	// milliseconds of the unit the text starts with (d, h, m, s, ms)
	public static long unitToMillis(String unit)
	{
		unit=unit.toLowerCase();
		if (unit.startsWith("d"))
			return DAY_MS;
		if (unit.startsWith("h"))
			return 3600000;
		// "ms" must be tested before "m", or milliseconds would count as minutes. A text with none
		// of these units gives 0.
		if (unit.startsWith("ms"))
			return 1;
		if (unit.startsWith("m"))
			return 60000;
		if (unit.startsWith("s"))
			return 1000;
		return 0;
	}

	// yyyy-mm-dd (anything after the third number is ignored) as seconds since 1970
	public static long parseDate(String text)
	{
		StringTokenizer st=new StringTokenizer(text,"-");
		int year=Integer.parseInt(st.nextToken().trim());
		int month=Integer.parseInt(st.nextToken().trim());
		int day=Integer.parseInt(st.nextToken().trim());
		Calendar c=new GregorianCalendar(TimeZone.getTimeZone("UTC"));
		// clear() drops the time of day the calendar was built with, so the result is midnight;
		// the month is 0-based, hence month-1.
		c.clear();
		c.set(year,month-1,day);
		return c.getTimeInMillis()/1000;
	}

	// hh:mm[:ss[.mmm]] as milliseconds
	public static long parseTime(String text)
	{
		StringTokenizer st=new StringTokenizer(text.trim(),":");
		long ms=Long.parseLong(st.nextToken().trim())*3600000+Long.parseLong(st.nextToken().trim())*60000;
		// Seconds are optional and may carry a fraction: "05.250" adds 5250.
		if (st.hasMoreTokens())
			ms+=Math.round(Double.parseDouble(st.nextToken().trim())*1000);
		return ms;
	}

	// java time (ms) into DATE (seconds) and TIME_OF_DAY (ms)
	public static void splitDateTime(long millis,LongHolder date,LongHolder time)
	{
		// floorDiv keeps the time of day in 0..86399999 before 1970 too: -1 gives date -86400 and
		// time 86399999.
		long day=Math.floorDiv(millis,DAY_MS);
		date.setValue(day*86400);
		time.setValue(millis-day*DAY_MS);
	}

	// DATE (seconds) and TIME_OF_DAY (ms) as java time (ms)
	public static long combineDateTime(long date,long time)
	{
		// Inverse of splitDateTime: seconds to ms, plus the time of day.
		return date*1000+time;
	}

	private static String pad(int n,int width)
	{
		String s=String.valueOf(n);
		while (s.length()<width)
			s="0"+s;
		return s;
	}
}
