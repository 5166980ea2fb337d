package com.ps.xml;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Converts date values according to the XMLSchema date and time format
 */

public class XMLDateFormat {
    /**
     * The patterns carry no zone. Formatting appends a literal "Z" and parsing uses GMT, so these
     * strings are always UTC.
     */
    static String m_WithMillis = "yyyy-MM-dd'T'HH:mm:ss.SSS";
    
    static String m_WithoutMillis = "yyyy-MM-dd'T'HH:mm:ss";
    
    public static String formatDateTime(Date date) {
	SimpleDateFormat form = new SimpleDateFormat(m_WithoutMillis);
	form.setTimeZone(TimeZone.getTimeZone("GMT"));
	return form.format(date) + "Z";
    }
    
    public static String formatDateTimeWithMilli(Date date) {
	SimpleDateFormat form = new SimpleDateFormat(m_WithMillis);
	form.setTimeZone(TimeZone.getTimeZone("GMT"));
	return form.format(date) + "Z";
    }
    
    public static Date parseDateTime(String str) throws ParseException {
	// A fraction of a second, as in "2000-01-01T00:00:00.000Z", selects the pattern with millis;
	// "2000-01-01T00:00:00Z" has none. parse(String) ignores trailing text such as "Z".
	SimpleDateFormat form = new SimpleDateFormat(str.indexOf('.') < 0 ? m_WithoutMillis : m_WithMillis);
	form.setTimeZone(TimeZone.getTimeZone("GMT"));
	return form.parse(str);
    }
    
    public static String toLocalDateTime(String str) throws ParseException {
	Date d = parseDateTime(str);
	// Shown in the default locale and time zone.
	return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM).format(d);
    }
    
    public static String toLocalTime(String str) throws ParseException {
	Date d = parseDateTime(str);
	return DateFormat.getTimeInstance(DateFormat.MEDIUM).format(d);
    }
    
    public static String toLocalDate(String str) throws ParseException {
	Date d = parseDateTime(str);
	return DateFormat.getDateInstance(DateFormat.MEDIUM).format(d);
    }
    
}
