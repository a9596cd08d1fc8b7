/*
 * Converts between Calendar or Date values and short date and time strings, parses "yyyy-MM-dd"
 * and "HH:mm" text into Calendar objects, and computes day and month boundaries. Parsing splits
 * the text into an int array and then writes those fields into a Calendar created for the current
 * moment, so any field the text does not supply keeps the current time. Every method is static and
 * stateless, and each call builds its own Calendar or formatter.
 */
package com.brivovik.brivovik.components;

import android.text.TextUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Date, Time과 관련 handling class.
 */
public class BrivovikDate {

  /**
   * Builds year-month-day text without zero padding, adding 1 because Calendar.MONTH is
   * zero-based, so a single-digit month or day stays one digit.
   */
  public static String toDateText(Calendar ca){
    int year = ca.get(Calendar.YEAR);
    int month = ca.get(Calendar.MONTH);
    int date = ca.get(Calendar.DATE);

    return year + "-" + (month + 1) + "-" + date;
  }

  /**
   * Gives only zero-padded "MM.dd" in the default locale; %tm already prints the month 1-based.
   */
  public static String toDateText(Date date){
    Calendar ca = Calendar.getInstance();
    ca.setTime(date);
    return String.format(Locale.getDefault(), "%1$tm.%1$td", ca);
  }

  /**
   * Formats 24-hour, zero-padded "HH:mm" with no seconds.
   */
  public static String toTimeText(Calendar ca){
    return String.format(Locale.getDefault(), "%1$tH:%1$tM", ca);
  }

  public static String toTimeText(Date date){
    Calendar ca = Calendar.getInstance();
    ca.setTime(date);
    return toTimeText(ca);
  }

  /**
   * Unlike toDateText(Calendar), this pads month and day to two digits through SimpleDateFormat.
   */
  public static String getDateText(Calendar ca){
    DateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    return df.format(ca.getTime());
  }

  public static String getDateText(Date date){
    DateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    return df.format(date);
  }

  /**
   * 날짜 문자열로부터 Calendar 객체를 생성한다.
   *
   * @param dateString 날짜(yyyy-MM-dd)
   */
  public static Calendar getInstanceFromDateText(String dateString){
    // The Calendar starts at the current moment, so hour, minute, second and millisecond come from
    // the time of the call, not from midnight.
    int[] date = getDateValues(dateString);
    Calendar ca = Calendar.getInstance(Locale.getDefault());
    setDateToCalendar(date, ca);
    return ca;
  }

  /**
   * 시간 문자열로부터 Calendar 객체를 생성한다.
   *
   * @param timeString 시간(00:00)
   */
  public static Calendar getInstanceFromTimeText(String timeString){
    int[] time = getTimeValues(timeString);
    Calendar ca = Calendar.getInstance(Locale.getDefault());
    setTimeToCalendar(time, ca);
    return ca;
  }

  /**
   * 날짜, 시간 문자열로부터 Calendar 객체를 생성한다.
   *
   * @param dateString 날짜(yyyy-MM-dd)
   * @param timeString 시간(00:00)
   */
  public static Calendar getInstanceFromDateTimeText(String dateString, String timeString){
    int[] date = getDateValues(dateString);
    int[] time = getTimeValues(timeString);

    // Only hour and minute come from the text, so seconds and milliseconds are still those of the
    // current moment.
    Calendar ca = Calendar.getInstance(Locale.getDefault());
    setDateToCalendar(date, ca);
    setTimeToCalendar(time, ca);

    return ca;
  }

  /**
   * 날짜 문자열로부터 date array를 생성
   *
   * @param dateString 날짜(yyyy-MM-dd)
   * @return 숫자로 파싱된 [year, month, date] 배열
   */
  private static int[] getDateValues(String dateString){
    // Integer.valueOf throws NumberFormatException on a non-numeric part, and a fourth part
    // overflows the three-slot array.
    TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter('-');
    splitter.setString(dateString);

    int[] date = new int[3];
    int index = 0;
    for(String s : splitter){
      date[index++] = Integer.valueOf(s);
    }

    // month는 0부터 시작하므로 1 빼준다.
    date[1]--;

    return date;
  }

  /**
   * 시간 문자열로부터 time array를 생성
   *
   * @param timeString 시간(00:00)
   * @return 숫자로 파싱된 [hour, minute] 배열
   */
  private static int[] getTimeValues(String timeString){
    TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(':');
    splitter.setString(timeString);

    int[] time = new int[2];
    int index = 0;
    for(String s : splitter){
      time[index++] = Integer.valueOf(s);
    }
    return time;
  }

  private static void setDateToCalendar(int[] date, Calendar ca){
    // The three-argument set changes only year, month and day and leaves the time fields as they
    // were.
    ca.set(date[0], date[1], date[2]);
  }

  private static void setTimeToCalendar(int[] time, Calendar ca){
    ca.set(Calendar.HOUR_OF_DAY, time[0]);
    ca.set(Calendar.MINUTE, time[1]);
  }

  /**
   * 현재 날짜의 시작(00:00:00) 시간을 가져온다.
   */
  public static Calendar getStartOfDay(Calendar ca){
    Calendar cal = Calendar.getInstance();
    // A fresh instance is used, so the argument is not changed; milliseconds need their own set
    // because the six-argument set leaves them alone.
    cal.set(ca.get(Calendar.YEAR), ca.get(Calendar.MONTH), ca.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
    cal.set(Calendar.MILLISECOND, 0);
    return cal;
  }

  /**
   * 현재 날짜의 시작(00:00:00) 시간을 가져온다.
   */
  public static Calendar getStartOfDay(Date date){
    Calendar ca = Calendar.getInstance();
    ca.setTime(date);
    // This overload sets the copy made from the Date to midnight and returns it.
    ca.set(ca.get(Calendar.YEAR), ca.get(Calendar.MONTH), ca.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
    ca.set(Calendar.MILLISECOND, 0);
    return ca;
  }

  /**
   * 현재 날짜의 마지막(23:59:59) 시간을 가져온다.
   */
  public static Calendar getEndOfDay(Calendar ca){
    // Only year, month and day are read from the argument; the result is a new instance, so the
    // argument is left unchanged.
    Calendar cal = Calendar.getInstance();
    // getMaximum yields 23, 59, 59 and 999.
    cal.set(ca.get(Calendar.YEAR), ca.get(Calendar.MONTH), ca.get(Calendar.DAY_OF_MONTH),
        ca.getMaximum(Calendar.HOUR_OF_DAY), ca.getMaximum(Calendar.MINUTE), ca.getMaximum(Calendar.SECOND));
    cal.set(Calendar.MILLISECOND, ca.getMaximum(Calendar.MILLISECOND));
    return cal;
  }

  public static Calendar getStartDayOfMonth(Calendar ca){
    // getActualMinimum of DAY_OF_MONTH is 1, and the GregorianCalendar constructor sets
    // milliseconds to 0.
    return new GregorianCalendar(ca.get(Calendar.YEAR), ca.get(Calendar.MONTH), ca.getActualMinimum(Calendar.DAY_OF_MONTH), 0, 0, 0);
  }

  public static Calendar getEndDayOfMonth(Calendar ca){
    // getActualMaximum follows the month's length, giving 28 to 31, but milliseconds stay 0, so
    // the result ends at 23:59:59.000, unlike getEndOfDay, which sets them to their maximum.
    return new GregorianCalendar(ca.get(Calendar.YEAR), ca.get(Calendar.MONTH), ca.getActualMaximum(Calendar.DAY_OF_MONTH),
        ca.getActualMaximum(Calendar.HOUR_OF_DAY), ca.getActualMaximum(Calendar.MINUTE), ca.getActualMaximum(Calendar.SECOND));
  }
}
