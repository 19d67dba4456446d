/*
 * Draws one notification under a fixed id, so each start replaces the earlier one and stopping the
 * service cancels it. On each start it creates the low-importance channel where channels exist,
 * takes the first stored address and fills title and text from that address's cached weather.
 * getWeatherText is shared with the lock screen, which shows the same line.
 */
package com.ralbevik.weatherapps2019.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.ralbevik.weatherapps2019.R;
import com.ralbevik.weatherapps2019.database.ApplicationModules;
import com.ralbevik.weatherapps2019.models.location.Address;
import com.ralbevik.weatherapps2019.models.weather.WeatherEntity;
import com.ralbevik.weatherapps2019.utils.WeatherUtils;

import java.util.List;

/**
 * While running, keeps an ongoing notification with the temperature and summary of the first
 * address (the current location when there is one), from the stored weather. Each start redraws
 * it; stopping the service removes it.
 */
public class OngoingNotificationService extends Service {
    /**
     * The same id is used by notify and by cancel in onDestroy.
     */
    private static final int NOTIFICATION_ID = 1001;
    private static final String CHANNEL_ID = "ongoing_weather";

    /**
     * setClass replaces the intent's component, so callers may pass an empty Intent.
     */
    public static void start(Context context, Intent intent) {
        context.startService(intent.setClass(context, OngoingNotificationService.class));
    }

    /**
     * The stored temperature (in the chosen unit) and summary of the address, or "" without data.
     */
    static String getWeatherText(Context context, Address address) {
        // The cached forecast is looked up under the address's id.
        WeatherEntity weather = ApplicationModules.getInstants().getWeatherData(context, ApplicationModules.getAddressId(address));
        if (weather == null) {
            return "";
        }
        // Temperature text, two spaces, then the summary text.
        return WeatherUtils.formatTemperature(context, weather.getCurrently().getTemperature()) + "  "
                + WeatherUtils.getSummaryText(weather.getCurrently().getSummary(), context);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Channels exist from Android O; creating one again with the same id only updates its
        // name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.txt_ongoing_notification), NotificationManager.IMPORTANCE_LOW));
        }
        List<Address> addresses = ApplicationModules.getAddressList(this);
        // The small icon is the app's own launcher icon.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(getApplicationInfo().icon)
                .setOngoing(true);
        // With no stored addresses the notification is still posted, just without title or text.
        if (!addresses.isEmpty()) {
            builder.setContentTitle(addresses.get(0).getFormatted_address())
                    .setContentText(getWeatherText(this, addresses.get(0)));
        }
        manager.notify(NOTIFICATION_ID, builder.build());
        // If the system kills the service it is restarted and redraws the notification.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
