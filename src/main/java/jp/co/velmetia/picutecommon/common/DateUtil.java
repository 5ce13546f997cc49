/*
 * Date helpers built on Calendar and SimpleDateFormat, using the device's default time zone and
 * locale. They turn dates into strings in three fixed patterns, cut the 19-character DB form down
 * to minutes, and shift a DB-form timestamp by a number of days.
 */
package jp.co.velmetia.picutecommon.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Static helpers only; each call makes its own formatter, so no formatter is shared between
 * threads.
 */
public class DateUtil {

	/**
	 * These patterns are public and not final, so reassigning one changes the result of every
	 * caller at once.
	 */
	public static String DATE_FORMAT_NUMBER = "yyyyMMddHHmmss";
	public static String DATE_FORMAT_DAY = "yyyy-MM-dd";
	public static String DATE_FORMAT_DB = "yyyy-MM-dd HH:mm:ss";

	/**
	 * Current time from a Calendar in the default time zone and locale.
	 */
	public static Date getSysDate() {
		Calendar c = Calendar.getInstance();
		return c.getTime();
	}

	/**
	 * Throws if format is not a valid pattern; a null date is not checked here.
	 */
	public static String formatDateToStr(Date date, String format) {
		SimpleDateFormat df = new SimpleDateFormat(format);
		return df.format(date);
	}

	/**
	 * Keeps the first 16 characters of a 19-character DB string, dropping ":ss" to give
	 * "yyyy-MM-dd HH:mm". Input shorter than 16 characters throws StringIndexOutOfBoundsException.
	 */
	public static String char19ToString(String srcStr) {
		return srcStr == null ? "" : srcStr.substring(0, 16);

	}

	/**
	 * Null gives "" instead of throwing.
	 */
	public static String dateToChar19(Date date) {
		return date == null ? "" : formatDateToStr(date, DATE_FORMAT_DB);
	}

	/**
	 *
	 * @param thisday : yyyy-MM-dd HH:mm:ss
	 * @param intervalDays
	 * @return nextday : yyyy-MM-dd HH:mm:ss
	 */
	public static String getNextDay(String thisday,int intervalDays) {
		// Stays "" if parsing fails, so callers get an empty string rather than an exception.
		String nextday = "";
		try {
		    SimpleDateFormat df = new SimpleDateFormat(DATE_FORMAT_DB);
		    Date d = df.parse(thisday);
		    Calendar c = Calendar.getInstance();
		    c.setTime(d);			    	// 日付セット
		    // Calendar carries over month and year boundaries, and a negative intervalDays moves
		    // back in time.
		    c.add(Calendar.DATE, intervalDays); // n日追加
		    nextday = df.format(c.getTime());
		} catch (ParseException e) {
		    e.printStackTrace();
		}
	    return nextday;
	  }

}
