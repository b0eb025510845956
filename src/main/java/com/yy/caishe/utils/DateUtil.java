package com.yy.caishe.utils;

import android.content.Context;

import com.yy.caishe.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {

	public static final DateFormat Y_M_D = new SimpleDateFormat("yyyy-MM-dd");

	private static final long MINUTE = 60 * 1000L;
	private static final long HOUR = 60 * MINUTE;
	private static final long DAY = 24 * HOUR;

	/**
	 * Chat time: "HH:mm" today, yesterday's word plus "HH:mm", "MM-dd HH:mm" this year, else the
	 * full date and time.
	 */
	public static String getFormatChatTimeByDate(Context context, Date date) {
		String time = new SimpleDateFormat("HH:mm").format(date);
		int days = daysBefore(date);
		if (days == 0) {
			return time;
		} else if (days == 1) {
			return context.getString(R.string.yesterday) + " " + time;
		} else if (isThisYear(date)) {
			return new SimpleDateFormat("MM-dd HH:mm").format(date);
		}
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date);
	}

	/**
	 * How long ago: seconds, minutes or hours ago within a day, one or two days ago, then the date.
	 */
	public static String getFormatTimeByDate(Context context, Date date) {
		long diff = System.currentTimeMillis() - date.getTime();
		if (diff < 0) {
			diff = 0;
		}
		if (diff < MINUTE) {
			return Math.max(1, diff / 1000) + context.getString(R.string.before_second);
		} else if (diff < HOUR) {
			return diff / MINUTE + context.getString(R.string.before_minute);
		} else if (diff < DAY) {
			return diff / HOUR + context.getString(R.string.before_hour);
		} else if (diff < 2 * DAY) {
			return context.getString(R.string.before_one_day);
		} else if (diff < 3 * DAY) {
			return context.getString(R.string.before_two_days);
		} else if (isThisYear(date)) {
			return new SimpleDateFormat("MM-dd").format(date);
		}
		return Y_M_D.format(date);
	}

	// 0 今天，1 昨天，2 更早
	private static int daysBefore(Date date) {
		Calendar today = Calendar.getInstance();
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);
		if (!date.before(today.getTime())) {
			return 0;
		}
		today.add(Calendar.DAY_OF_YEAR, -1);
		return date.before(today.getTime()) ? 2 : 1;
	}

	private static boolean isThisYear(Date date) {
		Calendar then = Calendar.getInstance();
		then.setTime(date);
		return then.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR);
	}
}
