package com.norlevio.bi.dm.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Date helpers. The get* methods take an offset from today.
 */
public class DateUtil {

    public static Date getDate() {
        return new Date();
    }

    /**
     * Parses yyyy-MM-dd HH:mm:ss, or yyyy-MM-dd when the text has no time.
     */
    public static Date getStringToDate(String value) {
        String pattern = value.trim().length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd";
        try {
            return new SimpleDateFormat(pattern).parse(value.trim());
        } catch (ParseException e) {
            throw new IllegalArgumentException("Invalid date: " + value, e);
        }
    }

    /**
     * yyyy of the year that many years from now.
     */
    public static String getYear(int years) {
        return format(Calendar.YEAR, years, "yyyy");
    }

    /**
     * yyyy-MM-dd of the day that many quarters (3 months each) from now.
     */
    public static String getQuarter(int quarters) {
        return format(Calendar.MONTH, quarters * 3, "yyyy-MM-dd");
    }

    /**
     * yyyy-MM of the month that many months from now.
     */
    public static String getMonth(int months) {
        return format(Calendar.MONTH, months, "yyyy-MM");
    }

    /**
     * yyyy-MM-dd of the day that many days from now.
     */
    public static String getAfterDayDate(String days) {
        return format(Calendar.DATE, Integer.parseInt(days.trim()), "yyyy-MM-dd");
    }

    private static String format(int field, int amount, String pattern) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(field, amount);
        return new SimpleDateFormat(pattern).format(calendar.getTime());
    }
}
