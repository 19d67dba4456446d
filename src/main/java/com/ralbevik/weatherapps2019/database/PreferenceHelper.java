/*
 * PreferenceHelper goes through the default SharedPreferences for every read and write. The object
 * methods sit on top of the string ones: saveObjectSPR stores the Gson JSON of a value as a
 * string, and getObjectSPR reads that string back and parses it with the given Type. Writes use
 * apply, so they are visible in memory at once and reach disk later.
 */
package com.ralbevik.weatherapps2019.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * Reads and writes the app's default SharedPreferences; objects are stored as Gson JSON.
 */
public class PreferenceHelper {

    private static SharedPreferences preferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static boolean getBooleanSPR(String key, Context context) {
        // A missing key reads as false.
        return preferences(context).getBoolean(key, false);
    }

    public static void saveBooleanSPR(String key, boolean value, Context context) {
        preferences(context).edit().putBoolean(key, value).apply();
    }

    public static String getStringKey(String key, Context context) {
        // A missing key yields null, which getObjectSPR relies on.
        return preferences(context).getString(key, null);
    }

    public static void saveStringSPR(String key, String value, Context context) {
        preferences(context).edit().putString(key, value).apply();
    }

    /**
     * Returns the object stored under the key, or null when there is none.
     */
    public static Object getObjectSPR(String key, Type type, Context context) {
        // Gson returns null for a null string, giving the null result; a TypeToken type keeps
        // generic lists and maps typed.
        return new Gson().fromJson(getStringKey(key, context), type);
    }

    public static void saveObjectSPR(Object value, String key, Context context) {
        saveStringSPR(key, new Gson().toJson(value), context);
    }
}
