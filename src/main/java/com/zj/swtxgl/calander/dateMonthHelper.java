/*
 * Date arithmetic and formatting for month-based calendar views, using Calendar.getInstance() and
 * so the default time zone and locale rules. Instance methods answer questions about a month (its
 * length, its first day, a weekday), while the static ones shift dates by months or days, count
 * whole days between two dates, and format dates. startOfDay truncates a date to midnight so that
 * day counts ignore the time of day.
 */
package com.zj.swtxgl.calander;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期计算与显示。显示/查询格式：年月 yyyy-MM，年月日 yyyy-MM-dd，月日 MM-dd。
 */
public class dateMonthHelper
{
	/**
	 * 86,400,000 ms; used only to turn a midnight-to-midnight difference into a day count.
	 */
	private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

	//当月天数
	public int getMonthDays(Date date)
	{
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		// getActualMaximum gives the real length of the month the date falls in, for example 29
		// for any day in February 2024 and 30 for any day in April.
		return c.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	//当月第一天 0 点
	public Date getFirstDayOfMonth(Date date)
	{
		// Truncating to midnight first means the result is 00:00:00.000 on day 1, whatever time
		// the input had.
		Calendar c = startOfDay(date);
		c.set(Calendar.DAY_OF_MONTH, 1);
		return c.getTime();
	}

	//星期几，0 为星期日
	public int getMonthFirstDayOfWeek(Date date)
	{
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		// Calendar.SUNDAY is 1, so subtracting it maps Sunday to 0 and Saturday to 6; this is the
		// weekday of the given date itself, so callers wanting the month's first weekday must pass
		// the first day, for example from getFirstDayOfMonth.
		return c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
	}

	//n 个月后
	public static Date getMonth(Date date, int n)
	{
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		// Calendar.add keeps the day within the target month, so January 31 plus 1 month gives
		// February 28, or 29 in a leap year; a negative n moves backwards.
		c.add(Calendar.MONTH, n);
		return c.getTime();
	}

	//n 天后
	public static Date getDay(Date date, int n)
	{
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.add(Calendar.DAY_OF_MONTH, n);
		return c.getTime();
	}

	//从 from 到 to 的天数
	public static int getDayToDay(Date from, Date to)
	{
		// Both ends are set to midnight, so times of day don't count; the result is negative when
		// to is before from.
		long diff = startOfDay(to).getTimeInMillis() - startOfDay(from).getTimeInMillis();
		// Rounding absorbs days of 23 or 25 hours around daylight-saving changes: a 23-hour gap
		// gives 0.958, which rounds to 1.
		return (int) Math.round((double) diff / DAY_MILLIS);
	}

	public static int getDayOfDate(Date date)
	{
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		return c.get(Calendar.DAY_OF_MONTH);
	}

	public static String getDisplayYearMonth(Date date)
	{
		// A new SimpleDateFormat is created on each call, so no formatter instance is shared
		// between callers or threads.
		return new SimpleDateFormat("yyyy-MM", Locale.CHINA).format(date);
	}

	public static String getDisplayYearMonthDay(Date date)
	{
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
	}

	public static String getDisplayMonthDay(Date date)
	{
		return new SimpleDateFormat("MM-dd", Locale.CHINA).format(date);
	}

	private static Calendar startOfDay(Date date)
	{
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}
}
