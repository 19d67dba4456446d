/*
 * Registers a screen-on receiver in onCreate and unregisters it in onDestroy, so the overlay
 * appears only while the service lives. Each screen-on inflates the overlay unless one is already
 * attached, fills the time in the user's 12/24 hour setting and the first address's cached
 * weather, and adds it as a full-screen window over the lock screen. lockView is the shared state:
 * set when the overlay is added and cleared when it is removed.
 */
package com.ralbevik.weatherapps2019.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.ralbevik.weatherapps2019.R;
import com.ralbevik.weatherapps2019.database.ApplicationModules;
import com.ralbevik.weatherapps2019.database.PreferenceHelper;
import com.ralbevik.weatherapps2019.models.location.Address;
import com.ralbevik.weatherapps2019.utils.WeatherUtils;

import java.util.List;

/**
 * The lock screen: while running, each time the screen turns on it shows an overlay with the time
 * and the first address's stored weather. Close removes the overlay; turn off switches the lock
 * screen off (KEY_LOCK_SCREEN, the unlock broadcast) and stops the service.
 */
public class ServiceLockScreen extends Service {
    /**
     * Null when no overlay is attached; this is what stops a second copy being added.
     */
    private View lockView;

    private final BroadcastReceiver screenOnReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcast receivers run on the main thread, where window changes must happen.
            showLockView();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // SCREEN_ON can only be received through a receiver registered at runtime like this one.
        registerReceiver(screenOnReceiver, new IntentFilter(Intent.ACTION_SCREEN_ON));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Starting does nothing more; the overlay waits for the next screen-on.
        return START_STICKY;
    }

    private void showLockView() {
        // While an overlay is up, a later screen-on keeps it, so its time is not refreshed.
        if (lockView != null) {
            return;
        }
        // Inflated with no parent; its size comes from the window parameters below.
        lockView = LayoutInflater.from(this).inflate(R.layout.view_lock_screen, null);
        ((TextView) lockView.findViewById(R.id.tv_lock_time)).setText(WeatherUtils.formatTime(System.currentTimeMillis(),
                WeatherUtils.is12HourFormat(this) ? "hh:mm a" : "HH:mm"));
        List<Address> addresses = ApplicationModules.getAddressList(this);
        // With no addresses the weather text keeps the layout's own content.
        if (!addresses.isEmpty()) {
            ((TextView) lockView.findViewById(R.id.tv_lock_weather)).setText(addresses.get(0).getFormatted_address()
                    + "\n" + OngoingNotificationService.getWeatherText(this, addresses.get(0)));
        }
        lockView.findViewById(R.id.btn_lock_close).setOnClickListener(v -> hideLockView());
        lockView.findViewById(R.id.btn_lock_turn_off).setOnClickListener(v -> turnOff());
        // TYPE_APPLICATION_OVERLAY is required from Android O, TYPE_PHONE before it;
        // FLAG_SHOW_WHEN_LOCKED puts the window above the keyguard, and TRANSLUCENT allows
        // see-through parts.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED, PixelFormat.TRANSLUCENT);
        ((WindowManager) getSystemService(WINDOW_SERVICE)).addView(lockView, params);
    }

    private void hideLockView() {
        if (lockView != null) {
            ((WindowManager) getSystemService(WINDOW_SERVICE)).removeView(lockView);
            // Cleared so the next screen-on builds a new overlay with current time and weather.
            lockView = null;
        }
    }

    private void turnOff() {
        // The preference is turned off and the unlock broadcast sent before stopping; onDestroy
        // then removes the overlay.
        PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", false, this);
        sendBroadcast(new Intent("com.ralbevik.weatherapps2019.weather.unlock"));
        stopSelf();
    }

    @Override
    public void onDestroy() {
        // Paired with the registration in onCreate.
        unregisterReceiver(screenOnReceiver);
        hideLockView();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
