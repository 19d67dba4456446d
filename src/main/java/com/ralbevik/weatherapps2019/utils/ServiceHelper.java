package com.ralbevik.weatherapps2019.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.ralbevik.weatherapps2019.service.OngoingNotificationService;

/**
 * Restarts the running services that show units, so they redraw with the new ones.
 */
public class ServiceHelper {

    /**
     * The restart is posted: the unit dialog calls this before it saves the new units, and the
     * post runs after the save.
     */
    public static void restart(Context context) {
        new Handler(Looper.getMainLooper()).post(() -> {
            // Restarted only when the ongoing notification is on. A restart redraws it with the
            // units read at that time.
            if (WeatherUtils.isOngoingNotificationEnabled(context)) {
                OngoingNotificationService.start(context, new Intent());
            }
        });
    }
}
