/*
 * Formats and parses dates with SimpleDateFormat, making a new formatter on each call in the
 * device's default time zone and locale. The weekday comes from a fixed table of Chinese names
 * indexed by Calendar's day of week.
 */
package com.xy.profit.allian.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期格式化工具
 */
public class DateUtils {

    private static final String PATTERN_DATE_TIME = "yyyy-MM-dd HH:mm:ss";
    private static final String PATTERN_DATE = "yyyy-MM-dd";
    private static final String[] WEEK_DAYS = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

    /** 日期时间，如 2018-08-08 12:30:00 */
    public static String format(Date date) {
        return new SimpleDateFormat(PATTERN_DATE_TIME).format(date);
    }

    /** 毫秒时间戳的日期，如 2018-08-08 */
    public static String formatDate(long millis) {
        return formatDate(new Date(millis));
    }

    /** 日期，如 2018-08-08 */
    public static String formatDate(Date date) {
        return new SimpleDateFormat(PATTERN_DATE).format(date);
    }

    /** 按给定格式输出今天的日期 */
    public static String formatDate(String pattern) {
        // An invalid pattern makes the SimpleDateFormat constructor throw
        // IllegalArgumentException.
        return new SimpleDateFormat(pattern).format(new Date());
    }

    /** 解析 yyyy-MM-dd HH:mm:ss，失败返回 null */
    public static Date parseDate(String text) {
        try {
            return new SimpleDateFormat(PATTERN_DATE_TIME).parse(text);
        } catch (ParseException e) {
            // Text that does not match the full date-time pattern, such as a date alone, gives
            // null rather than an exception, so callers must check for null.
            return null;
        }
    }

    /** 毫秒时间戳的钟点，如 08:05 */
    public static String formatTime(long millis) {
        return new SimpleDateFormat("HH:mm").format(new Date(millis));
    }

    /** 今天的日期，如 08月08日 */
    public static String getDate() {
        return new SimpleDateFormat("MM月dd日").format(new Date());
    }

    /** 今天是星期几，如 星期一 */
    public static String getWeek() {
        // Calendar numbers Sunday 1 through Saturday 7, so subtracting one indexes the table from
        // 0: a Monday gives 2 - 1 = 1, 星期一.
        return WEEK_DAYS[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1];
    }
}
