/*
 * Reads and writes the widget preferences through SharedPreference, each under its own key, with a
 * default used when the key was never stored: alpha 50 and all three switches on. getWidgetAddress
 * picks the address a widget falls back to from the address list of ApplicationModules.
 */
package com.ralbevik.weatherapps2019.widgets;

import android.content.Context;

import com.ralbevik.weatherapps2019.database.ApplicationModules;
import com.ralbevik.weatherapps2019.models.location.Address;
import com.utility.SharedPreference;

import java.util.List;

/**
 * The widget settings of AppWidgetSettingActivity: background alpha (0 to 100), settings icon shown,
 * date opens the calendar, clock opens the alarm.
 */
public class WidgetSettings {

    public static int getBackgroundAlpha(Context context) {
        return SharedPreference.getInt(context, "WIDGET_BACKGROUND_ALPHA", 50);
    }

    public static void setBackgroundAlpha(Context context, int alpha) {
        // No range check is made here; the value is stored exactly as given.
        SharedPreference.setInt(context, "WIDGET_BACKGROUND_ALPHA", alpha);
    }

    public static boolean isSettingIconEnabled(Context context) {
        // The true default means a fresh install shows the settings icon until the user turns it
        // off and saves.
        return SharedPreference.getBoolean(context, "WIDGET_SETTING_ICON_ENABLE", true);
    }

    public static void setSettingIconEnabled(Context context, boolean enabled) {
        SharedPreference.setBoolean(context, "WIDGET_SETTING_ICON_ENABLE", enabled);
    }

    public static boolean isOpenCalendarEnabled(Context context) {
        return SharedPreference.getBoolean(context, "WIDGET_OPEN_CALENDAR_ENABLE", true);
    }

    public static void setOpenCalendarEnabled(Context context, boolean enabled) {
        SharedPreference.setBoolean(context, "WIDGET_OPEN_CALENDAR_ENABLE", enabled);
    }

    public static boolean isOpenAlarmEnabled(Context context) {
        return SharedPreference.getBoolean(context, "WIDGET_OPEN_ALARM_ENABLE", true);
    }

    public static void setOpenAlarmEnabled(Context context, boolean enabled) {
        SharedPreference.setBoolean(context, "WIDGET_OPEN_ALARM_ENABLE", enabled);
    }

    /** The first address, or an unnamed one when there is none (the empty widget view). */
    public static Address getWidgetAddress(Context context) {
        List<Address> addresses = ApplicationModules.getAddressList(context);
        // An empty list yields a new Address built from an empty string and false rather than
        // null, so callers always get an object to draw.
        return addresses.isEmpty() ? new Address("", false) : addresses.get(0);
    }
}
