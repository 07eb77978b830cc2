package com.wellera.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Time, countdown and small text formatting helpers. Server times are "yyyy-MM-dd HH:mm:ss".
 */
public class DateUtils {

    private static final String TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

    // ---- current time as text

    public static String format(String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date());
    }

    public static String formatCurrentTime(String pattern) {
        return format(pattern);
    }

    public static String formatNow(String pattern) {
        return format(pattern);
    }

    public static String now() {
        return format(TIME_PATTERN);
    }

    public static String currentTime() {
        return now();
    }

    public static String getCurrentTime() {
        return now();
    }

    /**
     * Date label stored with a cache entry ("缓存时间：...").
     */
    public static String getCategoryLabel() {
        return format("yyyy-MM-dd");
    }

    // ---- differences and countdowns

    /**
     * Milliseconds from {@code from} to {@code to}; 0 when either can't be parsed.
     */
    public static long millisUntil(String from, String to) {
        SimpleDateFormat df = new SimpleDateFormat(TIME_PATTERN, Locale.CHINA);
        try {
            return df.parse(to).getTime() - df.parse(from).getTime();
        } catch (ParseException | NullPointerException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static long timeDifference(String from, String to) {
        return millisUntil(from, to);
    }

    /**
     * Seconds split into {days, hours, minutes, seconds}.
     */
    public static long[] formatCountdown(long seconds) {
        return new long[]{seconds / 86400, seconds % 86400 / 3600, seconds % 3600 / 60, seconds % 60};
    }

    public static String formatDuration(long seconds) {
        long[] parts = formatCountdown(seconds);
        return parts[0] + "天" + parts[1] + "时" + parts[2] + "分" + parts[3] + "秒";
    }

    // ---- text

    public static String formatMoney(double value) {
        return new DecimalFormat("0.00").format(value);
    }

    /**
     * At most two decimals, trailing zeros dropped: 99.0 -> "99", 1.25 -> "1.25".
     */
    public static String formatNumber(double value) {
        return new DecimalFormat("0.##").format(value);
    }

    /**
     * File key of a download, the address the download managers fetch: the (decoded) URL with its file name
     * encoded again, so names with spaces or Chinese characters still download.
     */
    public static String formatName(String url) {
        int slash = url.lastIndexOf('/') + 1;
        int query = url.indexOf('?', slash);
        String name = query < 0 ? url.substring(slash) : url.substring(slash, query);
        try {
            name = URLEncoder.encode(name, "utf-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            return url;
        }
        return url.substring(0, slash) + name + (query < 0 ? "" : url.substring(query));
    }

    public static boolean isEmail(String text) {
        return text != null && text.matches("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");
    }

    /**
     * True for an 11-digit mobile number, which is shown masked.
     */
    public static boolean isMaskable(String text) {
        return text != null && text.matches("^1\\d{10}$");
    }

    /**
     * Replaces {@code count} characters after the first three with '*': 13812345678 -> 138****5678.
     */
    public static String mask(String text, int count) {
        if (text == null || text.length() < 3 + count) {
            return text;
        }
        StringBuilder sb = new StringBuilder(text.substring(0, 3));
        for (int i = 0; i < count; i++) {
            sb.append('*');
        }
        return sb.append(text.substring(3 + count)).toString();
    }

    public static String formatPhone(String phone, int count) {
        return mask(phone, count);
    }

    public static String formatPhoneNumber(String phone, int count) {
        return mask(phone, count);
    }
}
