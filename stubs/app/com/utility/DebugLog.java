// Stand-in for the maker's utility library com.utility, not served by any registry: the log
// helpers the app calls, written from the callers and passed on to android.util.Log.
package com.utility;

import android.util.Log;

/**
 * Log helpers used across the app.
 */
public class DebugLog {
    private static final String TAG = "DebugLog";

    public static void loge(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    public static void loge(Throwable throwable) {
        Log.e(TAG, String.valueOf(throwable.getMessage()), throwable);
    }

    public static void logd(String message) {
        Log.d(TAG, String.valueOf(message));
    }
}
