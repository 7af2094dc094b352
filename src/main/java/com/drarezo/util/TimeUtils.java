/*
 * Turns timestamps into chat, session and detail labels relative to an adjustable "now", and keeps
 * a small named stopwatch map. Each formatter first normalizes its input: any value whose decimal
 * form is not 13 digits long is treated as seconds and multiplied by 1000. The relative formatters
 * pick a case from dayDiff between the time and getTimeInMillis, which adds the offset set by
 * setOffset, then fall back to formatMessageTime patterns. Localized words come from the Context's
 * string resources.
 */
package com.drarezo.util;

import android.content.Context;

import com.drarezo.log.MLog;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 类描述：时间转换的工具类
 */
public class TimeUtils {
    private static final long SECONDS_PER_SECOND = 1;
    private static final long SECONDS_PER_MINUTE = 60;
    private static final long SECONDS_PER_HOUR = SECONDS_PER_MINUTE * 60;
    private static final long SECONDS_PER_DAY = SECONDS_PER_HOUR * 24;

    private static final long MILLIS_PER_DAY = 86400000L;
    private static final String defaultDateTimePattern = "yyyy-MM-dd HH:mm:ss";
    private static final String dayTimeFormat = "%s %s";

    /**
     * Milliseconds added to the device clock by getTimeInMillis; zero until setOffset is called.
     */
    private static long offset;
    public static void setOffset(long offset) {
        TimeUtils.offset = offset;
    }
    public static String formatChatTime(Context context, long time) {
        String message;
        // A 10-digit seconds value such as 1700000000 becomes 1700000000000; zero, negative values
        // and small millisecond values of fewer than 13 digits are multiplied as well.
        if (String.valueOf(time).length() != 13) {
            time *= 1000;
        }
        // A positive difference means time lies on an earlier calendar day. Future days give a
        // negative difference and fall through to the start-of-year check.
        int timeDiff = dayDiff(time, getTimeInMillis());
        if (timeDiff == 0) {
            message = formatHourMinute(time);
        } else if (timeDiff == 1) {
            message = String.format(dayTimeFormat, context.getString(R.string.message_yesterday), formatHourMinute(time));
        } else if (timeDiff > 1 && timeDiff < 7) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(time);
            // DAY_OF_WEEK runs from 1 (Sunday) to 7, so dayOfWeek - 1 indexes 0 to 6, and the
            // array needs seven entries in that order.
            int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
            String dayOfWeekText = context.getResources().getStringArray(R.array.message_day_of_week)[dayOfWeek - 1];
            message = String.format(dayTimeFormat, dayOfWeekText, formatHourMinute(time));
        } else if (time >= getStartOfYearMillis()) {
            message = formatMonthDayHourMinute(time);
        } else {
            message = formatDateTime(time);
        }
        return message;
    }
    public static String formatTimeString(Context context, String time) {
        String message = time;
        try {
            // A numeric string goes through formatChatTime. Anything that throws is logged, then
            // parsed as "yyyy-MM-dd HH:mm:ss" and shown in the shorter session style. If that
            // parse also fails, the input string is returned unchanged.
            message = formatChatTime(context, Long.parseLong(time));
        } catch (Exception e) {
            MLog.e(e);
            try {
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
                message = formatSessionTime(context, dateFormat.parse(time).getTime());
            } catch (ParseException pe) {
                pe.printStackTrace();
            }
        }
        return message;
    }
    public static String formatSessionTime(Context context, long time) {
        String message;
        if (String.valueOf(time).length() != 13) {
            time *= 1000;
        }
        // Uses the same day cases as formatChatTime, but only today's label includes the clock
        // time.
        int timeDiff = dayDiff(time, getTimeInMillis());
        if (timeDiff == 0) {
            message = formatHourMinute(time);
        } else if (timeDiff == 1) {
            message = context.getString(R.string.message_yesterday);
        } else if (timeDiff > 1 && timeDiff < 7) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(time);
            int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
            message = context.getResources().getStringArray(R.array.message_day_of_week)[dayOfWeek - 1];
        } else if (time >= getStartOfYearMillis()) {
            message = formatMessageTime(time, "MM-dd");
        } else {
            message = formatMessageTime(time, "yyyy-MM-dd");
        }
        return message;
    }
    public static String formatDetailTime(Context context, long timeStamp) {
        if (String.valueOf(timeStamp).length() != 13) {
            timeStamp *= 1000;
        }

        String message = "";
        // Today gives a 12-hour time with an AM/PM marker, and yesterday gives the label plus
        // 24-hour time. Every other difference, including future days, gives only the date.
        int timeDiff = dayDiff(timeStamp, getTimeInMillis());
        if (timeDiff == 0) {
            message = formatAmPmTime(timeStamp);
        } else if (timeDiff == 1) {
            message = context.getString(R.string.message_yesterday) + " " + formatHourMinute(timeStamp);
        } else {
            message = formatMessageTime(timeStamp, "yyyy-MM-dd");
        }

        return message;
    }
    public static final int dayDiff(long startTime, long endTime) {
        // Shifting by a day minus the zone's offset at that time puts day boundaries at local
        // midnight. With an offset of 28800000, 57600000 maps to day 0 and 57600000 + 86400000 to
        // day 1, giving a difference of 1. The offset includes daylight saving, and the result is
        // positive when endTime is later.
        long startDay = (startTime - (MILLIS_PER_DAY - java.util.Calendar.getInstance().getTimeZone().getOffset(startTime))) / MILLIS_PER_DAY;
        long endDay = (endTime - (MILLIS_PER_DAY - java.util.Calendar.getInstance().getTimeZone().getOffset(endTime))) / MILLIS_PER_DAY;
        return (int) (endDay - startDay);
    }
    /**
     * 基于当前时间给指定时间的提示
     *
     * @param time    a timestamp in milliseconds, or in seconds
     */
    public static String formatElapsedTime(Context context, long time) {
        if (String.valueOf(time).length() != 13) {
            time *= 1000;
        }

        // The array needs at least four entries: under a minute, then suffixes for minutes, hours
        // and days.
        String[] timeTips = context.getResources().getStringArray(R.array.message_reminder_tip);
        // Integer division truncates. 5400 seconds gives 5400 / 3600 = 1 plus timeTips[2]. A
        // future time gives negative seconds and lands in the first case.
        long seconds = (getTimeInMillis() - time) / 1000;

        String timeMessage;
        if (seconds < SECONDS_PER_MINUTE) {
            timeMessage = timeTips[0];
        } else if ((seconds >= SECONDS_PER_MINUTE) && (seconds < SECONDS_PER_HOUR)) {
            timeMessage = (seconds / SECONDS_PER_MINUTE) + timeTips[1];
        } else if ((seconds >= SECONDS_PER_HOUR) && (seconds < SECONDS_PER_DAY)) {
            timeMessage = (seconds / SECONDS_PER_HOUR) + timeTips[2];
        } else if (seconds >= SECONDS_PER_DAY) {
            timeMessage = (seconds / SECONDS_PER_DAY) + timeTips[3];
        } else {
            timeMessage = timeTips[0];
        }

        return timeMessage;
    }
    public static long getTimeInMillis() {
        // The Calendar's millisecond value is epoch time whatever its zone, so only offset changes
        // the result.
        return Calendar.getInstance(TimeZone.getDefault()).getTimeInMillis() + offset;
    }
    public static String formatMessageTime(long time, String pattern) {
        Date date;
        // Because formatMessageTime normalizes again, callers that already multiplied pass 13
        // digits and are not multiplied twice.
        if (String.valueOf(time).length() != 13) {
            time *= 1000;
        }
        date = new Date(time);
        // A new formatter is built per call, so no formatter state is shared. The default locale
        // sets the month text and the AM/PM marker.
        DateFormat simpleDateFormat = new SimpleDateFormat(pattern, Locale.getDefault());
        simpleDateFormat.setTimeZone(TimeZone.getDefault());
        return simpleDateFormat.format(date);
    }
    public static String formatMonthDayTime(long time) {
        return formatMessageTime(time, "MM-dd HH:mm");
    }
    public static String formatDate(long time) {
        return formatMessageTime(time, "yyyy-MM-dd");
    }
    public static String formatMonthDayHourMinute(long time) {
        return formatMessageTime(time, "MM-dd HH:mm");
    }
    public static String formatDateTime(long time) {
        return formatMessageTime(time, "yyyy-MM-dd HH:mm");
    }
    public static String formatHourMinute(long time) {
        return formatMessageTime(time, "HH:mm");
    }
    public static String formatAmPmTime(long time) {
        return formatMessageTime(time, "a hh:mm");
    }
    public static String formatFullDateTime(long time) {
        return formatMessageTime(time, "yyyy-MM-dd HH:mm:ss");
    }
    public static String formatYearMonth(long time) {
        return formatMessageTime(time, "yyyy-MM");
    }
    public static Date parseDate(String time, String pattern) {
        Date date;
        // A null or empty pattern falls back to "yyyy-MM-dd HH:mm:ss".
        if (pattern == null || "".equals(pattern))
            pattern = defaultDateTimePattern;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern, Locale.getDefault());
        try {
            date = simpleDateFormat.parse(time);
        } catch (ParseException e) {
            // Unparseable text yields the current device time rather than null, so callers cannot
            // tell a failure from a real result.
            date = new Date();
        }

        return date;
    }
    /**
     * Start times keyed by class name and phase. A plain HashMap with no synchronization.
     */
    private static final HashMap<String, Long> startTimes = new HashMap<String, Long>();
    public static void startTiming(Class<?> tag, String phase) {
        // Starting the same class and phase again overwrites the earlier start.
        startTimes.put(buildTimingKey(tag, phase), System.currentTimeMillis());
    }
    public static long stopTiming(Class<?> tag, String phase) {
        String key = buildTimingKey(tag, phase);
        // Returns the elapsed milliseconds and removes the key, so a second stop, or a stop
        // without a start, returns 0.
        if (startTimes.containsKey(key)) {
            long elapsedTime = System.currentTimeMillis() - startTimes.get(key);
            startTimes.remove(key);
            return elapsedTime;
        }
        return 0L;
    }
    private static String buildTimingKey(Class<?> tag, String phase) {
        return tag.getName() + "-" + phase;
    }
    private static long getStartOfYearMillis() {
        Calendar calendar = Calendar.getInstance();
        int currentYear = calendar.get(Calendar.YEAR);
        // Sets January 1, 00:00:00, in the device zone for the current device year.
        calendar.set(currentYear, Calendar.JANUARY, 1, 0, 0, 0);
        return calendar.getTimeInMillis();
    }

}
