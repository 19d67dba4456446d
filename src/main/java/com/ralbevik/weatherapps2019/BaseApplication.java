package com.ralbevik.weatherapps2019;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The application: tracks whether the main screen is visible, writes the first-run settings and
 * holds the one Volley request queue.
 */
public class BaseApplication extends Application {
    public static boolean isMainActivityRunning;
    private static boolean activityVisible;
    private static BaseApplication instance;
    private RequestQueue requestQueue;

    public static BaseApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // This is set before any activity starts, so getInstance returns null only before the
        // application has been created.
        instance = this;
        // First run: look the current location up and offer the GPS settings once.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // contains() guards each key so that a value the user has since changed is not reset to
        // true on a later start.
        if (!preferences.contains("KEY_CURRENT_LOCATION")) {
            preferences.edit().putBoolean("KEY_CURRENT_LOCATION", true).apply();
        }
        if (!preferences.contains("KEY_FIRT_SETTINGS")) {
            preferences.edit().putBoolean("KEY_FIRT_SETTINGS", true).apply();
        }
    }

    public RequestQueue getRequestQueue() {
        // The queue is created on first use and then shared by the whole process.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        return requestQueue;
    }

    public static boolean isActivityVisible() {
        return activityVisible;
    }

    public static void activityResumed() {
        activityVisible = true;
    }

    public static void activityPaused() {
        activityVisible = false;
    }
}
