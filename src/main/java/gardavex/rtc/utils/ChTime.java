/*
 * Gives a wall-clock timestamp formatted as month-day and time with milliseconds for log lines,
 * and a monotonic uptime tick in milliseconds for measuring intervals.
 */
package gardavex.rtc.utils;

import android.os.SystemClock;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ChTime {
	
	public static String getFormattedTimeString(){
		Date date = Calendar.getInstance().getTime();
		final String format = "MM-dd HH:mm:ss:SSS";
		SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.US);
		return sdf.format(date);
	}

	public static long getTickCountMS() {
		return SystemClock.uptimeMillis();
	}
}
