/*
 * Turns a timestamp into a relative Chinese label: getTimeFomat parses text into a Date for
 * getTimeFormatText, which buckets the gap to now into years, months, days, hours or minutes.
 */
package com.prinodor.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DataUtil {

	/**
	 * Unit lengths in milliseconds; the month is 31 days and the year is twelve such months, 372
	 * days.
	 */
	private static final long year = 32140800000L;
	private static final long month = 2678400000L;
	private static final long week = 604800000L;
	private static final long day = 86400000;
	private static final long hour = 3600000;
	private static final long minute = 60000;

	public static String getTimeFomat(String timeString) {
		String newT = "";
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss");
		Date date;
		try {
			date = sdf.parse(timeString);
			// On a ParseException newT stays empty, so unparseable input yields "".
			newT = getTimeFormatText(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return newT;
	}

	public static String getTimeFormatText(Date date) {
		if (date == null) {
			return null;
		}
		// A future date gives a negative diff, which fails every threshold below and returns "刚刚".
		long diff = new Date().getTime() - date.getTime();
		long r = 0;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日",
				Locale.CHINA);
		String result = "";
		if (diff > year) {
			r = (diff / year);
			if (r == 1)
				result = r + "年前";
			else
				result = r + "年前";
			return result;
		}
		if (diff > month) {
			r = (diff / month);
			if (r == 1)
				result = r + "月前";
			else
				result = r + "月前";
			return result;
		}
		if (diff <= year) {
			if (diff <= month) {
				if (diff <= week) {
					if (diff > day) {
						r = (diff / day);
						if (r == 1)
							result = r + "天前";
						else
							result = r + "天前";
						return result;
					}
					if (diff > hour) {
						r = (diff / hour);
						if (r == 1)
							result = r + "小时前";
						else
							result = r + "小时前";
						return result;
					}
					if (diff > minute) {
						r = (diff / minute);
						if (r == 1)
							result = r + "分钟前";
						else
							result = r + "分钟前";
						return result;
					}
					return "刚刚";
				} else {
					// For more than seven and up to 31 days, 10 days gives r = 1 and "1周前", while
					// 20 days gives r = 2 and the formatted date.
					r = diff / day / 7;

					if (r == 1)
						result = r + "周前";
					else
						return sdf.format(date);
				}
			} else {
				return sdf.format(date);
			}
		}

		return result;
	}
}
