package com.ralbevik.weatherapps2019.news;

import android.content.Context;

import com.utility.SharedPreference;

/**
 * Keeps the "today's weather news" switch. It starts on; MainActivity turns it off after the
 * overlay permission has been refused too often.
 */
public class NewsHelper {

    /**
     * Used for both reading and writing; renaming it drops every saved choice.
     */
    private static final String KEY_NEWS_ENABLE = "KEY_NEWS_ENABLE";

    public static boolean isNewsEnabled(Context context) {
        // Defaults to true, so news is on until something stores false.
        return SharedPreference.getBoolean(context, KEY_NEWS_ENABLE, true);
    }

    public static void setNewsEnabled(Context context, boolean enabled) {
        SharedPreference.setBoolean(context, KEY_NEWS_ENABLE, enabled);
    }
}
