package com.ps.object;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * DateFormatter handles conversions of date strings in the format "dd-mm-yyyy".
 *
 */
public class DateFormatter
{
  /**
   * Used by toString when the one-argument constructor is used.
   */
  private int    m_Style = DateFormat.SHORT;
  private String m_Date  = null;

  /**
   * 
   */
  public DateFormatter(String date)
  {
    m_Date = date;
  }

  /**
   * @see java.text.DateFormat
   * @param style see documentation in java.text.DateFormat
   */
  public DateFormatter(int style, String date)
  {
    m_Style = style;
    m_Date = date;
  }

  /**
   * @return <code>true</code> if the given string is
   * actually a date.
   */
  public boolean isDate()
  {
    return isDate(m_Date);
  }

  /**
   * @return <code>Calendar</code>.
   */
  public Calendar getCalendar()
  {
    return getCalendar(m_Date);
  }

  /**
   * @return date string according to the given style for the given date.
   */
  @Override
  public String toString()
  {
    return format(m_Style, m_Date);
  }

  /**
   * @return <code>true</code> if the given string is
   * actually a date.
   */
  public static boolean isDate(String date)
  {
    boolean res = false;

    if(date != null)
    {
      // Only the count of dash-separated parts is checked, not that the parts are numeric. For
      // example, "1-2-2020" passes, and so does "x-y-z".
      String[] parts = date.split("-");       //$NON-NLS-1$
      res = parts != null && parts.length == 3;
    }

    return res;
  }

  /**
   * @return date string according to the default style
   * for the given string date.
   */
  public static String format(String date)
  {
    return format(DateFormat.SHORT, date);
  }
  /**
   * @return date string according to the given style
   * for the given string date.
   */
  public static String format(int style, String date)
  {
    String res = date;

    // A string that does not have three parts comes back unchanged. Non-numeric parts make
    // getCalendar throw NumberFormatException, which is not caught here.
    Calendar calendar = getCalendar(date);
    if(calendar != null)
    {
      res = DateFormat.getDateInstance(style).format(calendar.getTime());
    }

    return res;
  }

  /**
   * @return <code>Calendar</code>.
   */
  public static Calendar getCalendar(String date)
  {
    Calendar calendar = null;

    if(date != null)
    {
      String[] parts = date.split("-");       //$NON-NLS-1$
      if(parts != null && parts.length == 3)
      {
        // The calendar starts at the current time, so the hour, minute and second of "now" stay in
        // the result. The calendar is lenient by default, so "31-02-2020" rolls over to 2 March.
        calendar = Calendar.getInstance();
        
        // convert string in format "dd-mm-yyyy"
        int day   = Integer.parseInt(parts[0]);
        // Calendar months are zero-based, so the month is shifted down by one. For example,
        // "05-03-2021" becomes set(2021, 2, 5), which is 5 March.
        int month = Integer.parseInt(parts[1]);
        int year  = Integer.parseInt(parts[2]);      
        
        //*** set new date to updated calendar ***
        calendar.set(year, month - 1, day);
      }
    }

    return calendar;
  }

  /**
   * @return the name of the weekday in the default locale. 
   * If the translation is not available, the integer day of the week is returned.
   */
  public static String getWeekdayName(int day)
  {
    return getWeekdayName(day, Locale.getDefault());
  }

  /**
   * @return the name of the weekday in the given locale. 
   * If the translation is not available, the method tries <code>Locale.ENGLISH</code>.
   * If no translation is possible, the integer day of the week is returned.
   */
  public static String getWeekdayName(int day, Locale loc)
  {
    Calendar cal = Calendar.getInstance();
    // day follows Calendar.DAY_OF_WEEK, where 1 is SUNDAY and 7 is SATURDAY; the value moves
    // within the current week.
    cal.set(Calendar.DAY_OF_WEEK, day);

    // try to receive weekday name
    SimpleDateFormat sdf = new SimpleDateFormat("EEEE", loc); //$NON-NLS-1$
    String result = null;
    try
    {
      result = sdf.format(cal.getTime());
    }
    catch(Exception ignore) {}

    // try to receive weekday in english
    if(result == null)
    {
      // The English retry lands in the else branch if it also fails, so the recursion is at most
      // one level deep.
      if(!loc.equals(Locale.ENGLISH)) result = getWeekdayName(day, Locale.ENGLISH);
      else result = Integer.toString(day); // fall back to integer representation
    }

    return result;
  }
  
  /**
   * @return the name of the month in the default locale. 
   * If the translation is not available, the integer month of the year is returned.
   */
  public static String getMonthName(int month)
  {
    return getMonthName(month, Locale.getDefault());
  }

  /**
   * @return the name of the month in the given locale. 
   * If the translation is not available, the method tries <code>Locale.ENGLISH</code>.
   * If no translation is possible, the integer month of the year is returned.
   */
  public static String getMonthName(int month, Locale loc)
  {
    Calendar cal = Calendar.getInstance();
    // year 1, given month, first day
    cal.set(1, month, 1);

    // try to receive month name
    SimpleDateFormat sdf = new SimpleDateFormat("MMMM", loc); //$NON-NLS-1$
    String result = null;
    try
    {
      result = sdf.format(cal.getTime());
    }
    catch(Exception ignore) {}

    // try to receive month in english
    if(result == null)
    {
      // The integer fallback is one-based, so month 0 gives "1".
      if(!loc.equals(Locale.ENGLISH)) result = getMonthName(month, Locale.ENGLISH);
      else result = Integer.toString(month + 1); // fall back to integer representation
    }

    return result;
  }
}
