/*
 * Converts between Date values, formatted strings and Unix timestamps in seconds. Each call builds
 * a new SimpleDateFormat that uses the default time zone and locale.
 */
package com.valnonor.sdk.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateTimeUtil {

    public static String getYMDHMS(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(date);
    }

    public static int getDay(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("dd");
        // The two-digit day of the month is parsed back to an int; for example, "07" becomes 7.
        return Integer.parseInt(format.format(date));
    }

    public static String getYMDHM(int time) {
        // Appending "000" turns seconds into milliseconds; for example, 90 becomes 90000.
        Date date = new Date(Long.valueOf(time + "000"));
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return format.format(date);
    }

    //获取时间戳 s
    public static String timeStamp() {
        // Integer division drops the leftover milliseconds; for example, 1999 ms gives 1.
        long time = System.currentTimeMillis() / 1000;//获取系统时间的10位的时间戳
        return String.valueOf(time);
    }

    /*
     * 将时间戳转换为时间
     */
    public static String timeStamp2Date(String seconds, String format) {
        // The literal text null also counts as missing, so an empty string comes back instead of a
        // date.
        if (seconds == null || seconds.isEmpty() || seconds.equals("null")) {
            return "";
        }
        if (format == null || format.isEmpty()) {
            format = "yyyy-MM-dd HH:mm:ss";
        }
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(new Date(Long.valueOf(seconds + "000")));
    }

    //时间转时间戳
    public static String date2TimeStamp(String date_str, String format) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(format);
            // A null or unparseable date string, or a bad pattern, is caught below and gives an
            // empty string.
            long timeStamp = sdf.parse(date_str).getTime() / 1000;
            return String.valueOf(timeStamp);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
