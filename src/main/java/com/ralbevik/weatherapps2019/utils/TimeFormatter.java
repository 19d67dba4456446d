package com.ralbevik.weatherapps2019.utils;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Formats times at a place: either by its offset from UTC in milliseconds, or by its zone id.
 */
public class TimeFormatter {

    /**
     * Formats millis shifted by offsetMillis, read as UTC, so the text is the local time there.
     */
    public static String formatTime(long millis, int offsetMillis, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Shifting and then formatting as UTC gives the local time there: 12:00 UTC with offset
        // 7200000 (2 h) prints 14:00.
        return format.format(new Date(millis + offsetMillis));
    }

    // The current time at the offset
    public static String formatTime(int offsetMillis, String pattern) {
        return formatTime(System.currentTimeMillis(), offsetMillis, pattern);
    }

    public static String formatLocalTime(Context context, long millis, int offsetMillis, String pattern) {
        return formatTime(millis, offsetMillis, pattern);
    }

    // Time in the user's 12/24 hour setting
    public static String formatDefaultTime(Context context, long millis, int offsetMillis) {
        // hh:mm a gives for example 02:30 PM, while HH:mm gives 14:30.
        return formatTime(millis, offsetMillis, WeatherUtils.is12HourFormat(context) ? "hh:mm a" : "HH:mm");
    }

    public static String formatDate(Context context, long millis, int offsetMillis, String pattern) {
        return formatTime(millis, offsetMillis, pattern);
    }

    // Date in the user's date format
    public static String formatDate(Context context, long millis, int offsetMillis) {
        return formatTime(millis, offsetMillis, WeatherUtils.getDateFormat(context));
    }

    // Date in the user's date format in the zone zoneId (an unknown id gives GMT)
    public static String formatDate(Context context, long millis, String zoneId) {
        return WeatherUtils.formatDate(millis, zoneId, WeatherUtils.getDateFormat(context));
    }
}
