/*
 * Converts Date values to and from strings using three kinds of pattern: fixed US-locale SQL
 * patterns, the default-locale DateFormat styles, and context-locale patterns built on each call.
 * It also derives work durations, day bounds and fractional hours. Format methods that check for
 * null return an empty string, and parse methods pass ParseException on to the caller. dfDateNG is
 * held per thread through ThreadLocal. Every other formatter is a single static instance shared by
 * all callers, including dfCustom, which the context methods reassign on each call.
 */
package ch.melravik.android.waypointng.lib.date;

import android.content.Context;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class DateManager {

	/**
	 * Reassigned by each context-based method just before use, so it holds only the last pattern
	 * and locale.
	 */
	static DateFormat dfCustom;

	/**
	 * Each thread builds its own yyyy-MM-dd formatter on its first get(), using the default locale
	 * because none is passed.
	 */
	static ThreadLocal<SimpleDateFormat> dfDateNG = new ThreadLocal<SimpleDateFormat>()
	{
	    @Override 
	    protected SimpleDateFormat initialValue()
	    {
	        return new SimpleDateFormat("yyyy-MM-dd");
    	}
	};

	public static String formatDateNG(Date date) {
        return dfDateNG.get().format(date);
	}

	/**
	 * Locale.US keeps these patterns' output and parsing independent of the device locale.
	 */
	static DateFormat dfDateSql = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
	static DateFormat dfDateTimeSql = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
	static DateFormat dfTimeSql =  new SimpleDateFormat("HH:mm:ss", Locale.US);
	static DateFormat dfTimeSqlShort =  new SimpleDateFormat("HH:mm", Locale.US);
	
	/**
	 * Default-locale styles; the locale is read once, when the class loads.
	 */
	static DateFormat dfDate = DateFormat.getDateInstance();
    static DateFormat dfDateTime = DateFormat.getDateTimeInstance();
    static DateFormat dfTime =  DateFormat.getTimeInstance();
    static DateFormat dfTimeShort =  DateFormat.getTimeInstance(DateFormat.SHORT);
    
    /**
     * Returns the span from startTime to endTime's clock time, encoded as the time of day on
     * startTime's date. An end clock time earlier than the start counts as the next day, so a
     * start of 22:30:00 and an end of 06:15:00 give 07:45:00. The result is null if the built
     * string fails to parse.
     */
    public static Date calcWorkTime(Date startTime, Date endTime) {
    	
    	Date workTime = null;

		Calendar c1 = new GregorianCalendar();
		c1.setTime(startTime);

		Calendar c2 = new GregorianCalendar();
		c2.setTime(endTime);
		// After these three sets, only endTime's clock time still matters.
		c2.set(Calendar.DAY_OF_MONTH, c1.get(Calendar.DAY_OF_MONTH));
		c2.set(Calendar.MONTH, c1.get(Calendar.MONTH));
		c2.set(Calendar.YEAR, c1.get(Calendar.YEAR));
		Date dTmp = c2.getTime();

		if (dTmp.before(startTime)) {

			// in den folgenden Tag hinein
			
			Calendar c = new GregorianCalendar();
			c.setTime(dTmp);
			// Pushes the end past midnight so that the difference is positive.
			c.add(Calendar.DAY_OF_MONTH, 1);

			long difference = c.getTime().getTime() - startTime.getTime();

			// Builds HH:mm:ss, padding each part below 10 with a leading zero. For example, 7 h 5
			// min 3 s becomes 07:05:03.
			String sWorkTime = (TimeUnit.MILLISECONDS.toHours(difference) % 24 > 9 ? "" : "0") + Long.toString((TimeUnit.MILLISECONDS.toHours(difference) % 24)) + ":"

					+ (TimeUnit.MILLISECONDS.toMinutes(difference) % 60 > 9 ? "" : "0")
					+ Long.toString((TimeUnit.MILLISECONDS.toMinutes(difference) % 60)) + ":"

					+ (TimeUnit.MILLISECONDS.toSeconds(difference) % 60 > 9 ? "" : "0") + Long.toString((TimeUnit.MILLISECONDS.toSeconds(difference) % 60));
			
			try {
				// The span is returned as a time on startTime's date. If parsing fails, workTime
				// stays null.
				workTime = DateManager.parseDateTimeSql(DateManager.formatDateSql(startTime) + " " + sWorkTime);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			
		} else {
			
			// im selben Tag
			
	    	long difference = dTmp.getTime() - startTime.getTime();
	    	
	    	// Same padding as above; equal start and end times give 00:00:00.
	    	String sWorkTime =
	    			(TimeUnit.MILLISECONDS.toHours(difference) % 24 > 9 ? "" : "0") + 
	    			Long.toString((TimeUnit.MILLISECONDS.toHours(difference) % 24)) + ":" +
	    				
	    			(TimeUnit.MILLISECONDS.toMinutes(difference) % 60 > 9 ? "" : "0") +
	    			Long.toString((TimeUnit.MILLISECONDS.toMinutes(difference) % 60)) + ":" +
	    			
	    			(TimeUnit.MILLISECONDS.toSeconds(difference) % 60 > 9 ? "" : "0") +
	    			Long.toString((TimeUnit.MILLISECONDS.toSeconds(difference) % 60));
	    	
			try {
				workTime = DateManager.parseDateTimeSql(DateManager.formatDateSql(startTime) + " " + sWorkTime);
			} catch (ParseException e) {
				e.printStackTrace();
			}

		}
		
		return workTime;
    }

    public static Date parseDateSql(String date) throws ParseException {
    	return dfDateSql.parse(date);
    }

    public static Date parseDateTimeSql(String dateTime) throws ParseException {
    	return dfDateTimeSql.parse(dateTime);
    }

    public static Date parseTimeSql(String time) throws ParseException {
        return dfTimeSql.parse(time);
    }

    /**
     * A null date yields an empty string instead of throwing.
     */
    public static String formatDateSql(Date date) {
    	return (date != null ? dfDateSql.format(date) : "");
    }

    public static String formatDateTimeSql(Date date) {
        return (date != null ? dfDateTimeSql.format(date) : "");
    }

    public static String formatTimeSql(Date date) {
        return formatTimeSql(date, true);
    }

    /**
     * longFormat true gives HH:mm:ss and false gives HH:mm, so 14:05:09 becomes either 14:05:09 or
     * 14:05.
     */
    public static String formatTimeSql(Date date, boolean longFormat) {
        return (date != null ? (longFormat ? dfTimeSql.format(date) : dfTimeSqlShort.format(date)) : "");
    }

    public static Date parseDate(String date) throws ParseException {
    	return dfDate.parse(date);
    }

    public static Date parseDateTime(String dateTime) throws ParseException {
    	return dfDateTime.parse(dateTime);
    }

    public static Date parseTime(String time) throws ParseException {
        return dfTime.parse(time);
    }

    public static String formatDate(Date date) {
    	return (date != null ? dfDate.format(date) : "");
    }

    public static String formatDateTime(Date date) {
        return (date != null ? dfDateTime.format(date) : "");
    }

    /**
     * Time comes first, then the date, separated by a space.
     */
    public static String formatTimeDate(Date date) {
        return (date != null ? dfTime.format(date) + " " + dfDate.format(date) : "");
    }

    public static String formatTime(Date date) {
        return formatTime(date, true);
    }

    public static String formatTime(Date date, boolean longFormat) {
        return (date != null ? (longFormat ? dfTime.format(date) : dfTimeShort.format(date)) : "");
    }

    /**
     * Week number within the year, following the calendar rules of the context locale.
     */
    public static String formatDateWeekInYear(Context context, Date date) {
    	dfCustom = new SimpleDateFormat("w", context.getResources().getConfiguration().locale);
    	return dfCustom.format(date);
    }

    public static String formatDateMonthYear(Context context, Date date) {
    	dfCustom = new SimpleDateFormat("MMMM yyyy", context.getResources().getConfiguration().locale);
    	return dfCustom.format(date);
    }

    /**
     * Abbreviated weekday in the context locale, followed by the default-locale date.
     */
    public static String formatDateWithDayOfWeek(Context context, Date date) {
    	dfCustom = new SimpleDateFormat("EEE", context.getResources().getConfiguration().locale);
    	return dfCustom.format(date) + " " + dfDate.format(date);
    }

    public static String formatDateTimeWithDayOfWeek(Context context, Date date) {
    	dfCustom = new SimpleDateFormat("EEE", context.getResources().getConfiguration().locale);
    	return dfCustom.format(date) + " " + dfDateTime.format(date);
    }

    /**
     * Full weekday name, then a comma, then the default-locale date.
     */
    public static String formatDateWithDayOfWeekLong(Context context, Date date) {
    	dfCustom = new SimpleDateFormat("EEEE", context.getResources().getConfiguration().locale);
    	return dfCustom.format(date) + ", " + dfDate.format(date);
    }

    public static String formatDateTimeWithDayOfWeekLong(Context context, Date date) {
    	dfCustom = new SimpleDateFormat("EEEE", context.getResources().getConfiguration().locale);
    	return dfCustom.format(date) + ", " + dfDateTime.format(date);
    }

    /**
     * The whole string, including the month name, uses the context locale.
     */
    public static String formatDateWithDayOfWeekExtraLong(Context context, Date date) {
        dfCustom = new SimpleDateFormat("EEEE, dd. MMMM yyyy", context.getResources().getConfiguration().locale);
        return dfCustom.format(date);
    }

    public static String formatDateTimeWithDayOfWeekExtraLong(Context context, Date date) {
    	dfCustom = new SimpleDateFormat("EEEE, dd. MMMM yyyy", context.getResources().getConfiguration().locale);
    	return dfCustom.format(date) + " " + dfTime.format(date);
    }

    /**
     * Formats with the fixed Sql date pattern and parses back with the Sql date-time pattern, so
     * no locale changes the result. If that parse fails, the input is returned unchanged.
     */
    public static Date dateStartOfDay(Date date) {
    	
    	String sTmp = dfDateSql.format(date);

    	sTmp += " 00:00:00";

    	try {
			date = dfDateTimeSql.parse(sTmp);
		} catch (ParseException e) {
		}
    	
    	return date;
    }

    /**
     * Same approach as dateStartOfDay but with 23:59:59. Milliseconds end up as zero, so instants
     * inside the last second fall after the result.
     */
    public static Date dateEndOfDay(Date date) {
    	
    	String sTmp = dfDateSql.format(date);

    	sTmp += " 23:59:59";

    	try {
			date = dfDateTimeSql.parse(sTmp);
		} catch (ParseException e) {
		}
    	
    	return date;
    }

    /**
     * Reads the local-time fields, so 13:30:36 gives 13 + 0.5 + 0.01 = 13.51.
     */
    public static double getTimeInHours(Date date) {
      
    	double dTime = date.getHours();
        dTime += date.getMinutes() / 60.0D;
        dTime += date.getSeconds() / 3600.0D;
        
        return dTime;
    }
}
