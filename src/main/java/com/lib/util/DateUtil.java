/*
 * Date helpers behind Chinese labels: building a Monday-to-Sunday week of Calendars, formatting
 * day strings, comparing timestamp strings with other dates or the current time, picking a
 * greeting by hour, and rendering an age. Timestamp strings are read as ISO-8601 with an offset,
 * and some methods fall back to plain yyyy-MM-dd. Calendar fields are then compared in the
 * device's default zone. No state is shared between calls, since formatters and calendars are
 * created per call. Parse failures yield false or an empty string instead of an exception.
 */
package com.lib.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateUtil {
	// 返回相对本周偏移 change 周的七天（周一至周日）
	public static ArrayList<Calendar> getDateList(Calendar _date, int change) {
		// Each day starts as a fresh Calendar at the current time of day, and only DAY_OF_YEAR is
		// reset. The lenient Calendar rolls values below 1 or past the year's end into the
		// adjacent year. Calendar numbers Sunday 1 through Saturday 7, so Monday of this week is
		// dayOfYear - dayOfWeek + 2: on a Wednesday (4) with day-of-year 100, change 0 gives days
		// 98 through 104.
		Calendar today = Calendar.getInstance();
		ArrayList<Calendar> date_list = new ArrayList<Calendar>();
		for(int i=0; i<7; i++)
        {
        	Calendar c = Calendar.getInstance();
        	// Sunday counts as the last day of its week, so its Monday is six days earlier rather
        	// than the next day.
        	if(today.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)
        		c.set(Calendar.DAY_OF_YEAR, 
        				today.get(Calendar.DAY_OF_YEAR) + 7*change - 6 + i );
        	else
        		c.set(Calendar.DAY_OF_YEAR, 
        				today.get(Calendar.DAY_OF_YEAR) + 7*change - today.get(Calendar.DAY_OF_WEEK) + i + 2);
        	date_list.add(c);
        }
		return date_list;
	}
	
	public static String getDayString(Calendar c) {
		// MONTH is zero-based, hence the +1.
		return String.format("%d月%d日", c.get(Calendar.MONTH)+1,c.get(Calendar.DAY_OF_MONTH));
	}
	
	public static String getYearMonthDayString(Calendar c) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	    return sdf.format(c.getTime()) ;
	}
	
	public static boolean isSameDate(String day1, String day2) {
		// The offset in each string fixes its instant, but the Calendars below read year, month
		// and day in the device's default zone, so whether two instants match depends on that
		// zone.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX");
		sdf.setTimeZone(TimeZone.getTimeZone("Asia/Beijing"));
		try {
			Date date1 = sdf.parse(day1);
			Date date2 = sdf.parse(day2);

			Calendar calendar1 = Calendar.getInstance();
			calendar1.setTime(date1);
			Calendar calendar2 = Calendar.getInstance();
			calendar2.setTime(date2);

			return calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR)
					&& calendar1.get(Calendar.MONTH) == calendar2.get(Calendar.MONTH)
					&& calendar1.get(Calendar.DAY_OF_MONTH) == calendar2.get(Calendar.DAY_OF_MONTH);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return false;
	}

	public static boolean isSameDate2(String day1, String day2) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX");
		SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
		sdf.setTimeZone(TimeZone.getTimeZone("Asia/Beijing"));
		try {
			Date date1 = sdf.parse(day1);
			// day2 carries no time or offset and is read as midnight in the default zone, while
			// day1 must be a full timestamp.
			Date date2 = sdf2.parse(day2);

			Calendar calendar1 = Calendar.getInstance();
			calendar1.setTime(date1);
			Calendar calendar2 = Calendar.getInstance();
			calendar2.setTime(date2);

			return calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR)
					&& calendar1.get(Calendar.MONTH) == calendar2.get(Calendar.MONTH)
					&& calendar1.get(Calendar.DAY_OF_MONTH) == calendar2.get(Calendar.DAY_OF_MONTH);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return false;
	}

	public static boolean isSameDate(String day1, Calendar day2) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX");
		SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
		sdf.setTimeZone(TimeZone.getTimeZone("Asia/Beijing"));
		try {
			Date date1 = sdf.parse(day1);
			Calendar calendar1 = Calendar.getInstance();
			calendar1.setTime(date1);

			return calendar1.get(Calendar.YEAR) == day2.get(Calendar.YEAR)
					&& calendar1.get(Calendar.MONTH) == day2.get(Calendar.MONTH)
					&& calendar1.get(Calendar.DAY_OF_MONTH) == day2.get(Calendar.DAY_OF_MONTH);
		} catch (ParseException e) {
			e.printStackTrace();
			// Falls back to reading day1 as a plain date. day2 is compared through its own fields,
			// in whatever zone that Calendar holds.
			try {
				Date date1 = sdf2.parse(day1);
				Calendar calendar1 = Calendar.getInstance();
				calendar1.setTime(date1);

				return calendar1.get(Calendar.YEAR) == day2.get(Calendar.YEAR)
						&& calendar1.get(Calendar.MONTH) == day2.get(Calendar.MONTH)
						&& calendar1.get(Calendar.DAY_OF_MONTH) == day2.get(Calendar.DAY_OF_MONTH);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		return false;
	}

	public static boolean isTodayByMileSecond(String day1, long mileSecond) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX");
		sdf.setTimeZone(TimeZone.getTimeZone("Asia/Beijing"));
		try {
			Date date1 = sdf.parse(day1);
			Date date2 = new Date();

			Calendar today = Calendar.getInstance();
			today.setTime(date2);

			Calendar calendar1 = Calendar.getInstance();
			calendar1.setTime(date1);

			// The difference is positive when day1 is in the past, and a future day1 gives a
			// negative diff that also counts as within range. Example: mileSecond 3600000 and a
			// timestamp thirty minutes old give diff 1800000, so the result is true.
			long diff = today.getTimeInMillis()-calendar1.getTimeInMillis();
			return  diff < mileSecond;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return false;
	}

	public static boolean isToday(String day1) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX");
		sdf.setTimeZone(TimeZone.getTimeZone("Asia/Beijing"));
		// A failed parse here only prints the trace and falls through to the plain-date attempt
		// below.
		try {
			Date date1 = sdf.parse(day1);
			Date date2 = new Date();

			Calendar today = Calendar.getInstance();
			today.setTime(date2);

			Calendar calendar1 = Calendar.getInstance();
			calendar1.setTime(date1);

			return calendar1.get(Calendar.YEAR) == today.get(Calendar.YEAR)
					&& calendar1.get(Calendar.MONTH) == today.get(Calendar.MONTH)
					&& calendar1.get(Calendar.DAY_OF_MONTH) == today.get(Calendar.DAY_OF_MONTH);
		} catch (ParseException e) {
			e.printStackTrace();
		}


		// This fallback handles day1 given as a plain date, read as that day in the device's zone.
		sdf = new SimpleDateFormat("yyyy-MM-dd");
		sdf.setTimeZone(TimeZone.getDefault());
		try {
			Date date1 = sdf.parse(day1);
			Date date2 = new Date();

			Calendar today = Calendar.getInstance();
			today.setTime(date2);

			Calendar calendar1 = Calendar.getInstance();
			calendar1.setTime(date1);

			return calendar1.get(Calendar.YEAR) == today.get(Calendar.YEAR)
					&& calendar1.get(Calendar.MONTH) == today.get(Calendar.MONTH)
					&& calendar1.get(Calendar.DAY_OF_MONTH) == today.get(Calendar.DAY_OF_MONTH);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return false;
	}

	public static boolean isTodayIn(String start, String end) {
		// Both bounds are read in the default zone, the same zone the device clock uses for today.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		try {
			Date startDay = sdf.parse(start);
			Date endDay = sdf.parse(end);
			Date today = new Date();
            // Both bounds parse to midnight; the end day counts until its own end. Any parse
            // error, including null input, gives false.
            return today.getTime() >= startDay.getTime() && today.getTime() < endDay.getTime() + 24 * 60 * 60 * 1000L;
		} catch (Exception e) {
			return false;
		}
	}

    public static boolean isSameDate(Calendar day1, Calendar day2) {
		// YEAR together with DAY_OF_YEAR identifies the calendar day, each read in its own
		// Calendar's zone.
		return day1.get(Calendar.YEAR) == day2.get(Calendar.YEAR)
				&& day1.get(Calendar.DAY_OF_YEAR) == day2.get(Calendar.DAY_OF_YEAR);
	}

    public static boolean isSameDate(long time1, long time2) {
		// Epoch milliseconds are turned into calendar days in the device's default zone.
		Calendar c1 = Calendar.getInstance();
		c1.setTime(new Date(time1));
		Calendar c2 = Calendar.getInstance();
		c2.setTime(new Date(time2));
		return isSameDate(c1, c2);
    }

	// 按当前时段返回问候语
	public static String getDayState() {
		Calendar c = Calendar.getInstance();
		int hour = c.get(Calendar.HOUR_OF_DAY);
		// Hours 12 to 17 give the afternoon greeting and 6 to 11 the morning one; 18 to 23 and 0
		// to 5 both fall to the evening greeting.
		if (hour >= 12 && hour < 18) {
			return "午安！";
		} else if (hour >= 6 && hour < 12) {
			return "早安！";
		} else {
			return "晚上好！";
		}
	}

	// 计算出生后第 dayWeek 天时的年龄
	public static String getYearsOld(String birthday, int dayWeek) {
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			Calendar bir = Calendar.getInstance();
			// bir and now start from the same parsed birthday, and now then moves forward dayWeek
			// days, so the differences below measure exactly that span.
			bir.setTime(sdf.parse(birthday));
			Calendar now = Calendar.getInstance();
			now.setTime(sdf.parse(birthday));

			now.add(Calendar.DATE, dayWeek);
			int days = now.get(Calendar.DATE) - bir.get(Calendar.DATE);
			int months = now.get(Calendar.MONTH) - bir.get(Calendar.MONTH);
			int years = now.get(Calendar.YEAR) - bir.get(Calendar.YEAR);
			// Borrows from the month before the target date. With birth day-of-month 20 and target
			// day 5, days is -15; now steps back one month, and if that month has 30 days, days
			// becomes 15 and months drops by one.
			if (days < 0) {
				months -= 1;
				now.add(Calendar.MONTH, -1);
				days = days + now.getActualMaximum(Calendar.DAY_OF_MONTH);
			}
			// A negative month count borrows a year: -3 becomes 9 and years drops by one.
			if (months < 0) {
				months = (months + 12) % 12;
				years--;
			}
			// Under a year the result shows days, or months and days; from one year on, days are
			// dropped.
			if (years == 0) {
				if (months == 0) {
					return days + "天";
				} else {
					return months + "月" + days + "天";
				}
			} else {
				if (months == 0) {
					return years + "岁";
				} else {
					return years + "岁" + months + "月";
				}
			}
		} catch (Exception e) {
			// Any failure, including an unparsable birthday, yields an empty string.
			return "";
		}
	}
}
