/*
 * Notifies every registered listener in turn, on the caller's thread and in registration order.
 * The static list keeps each listener reachable until unregister is called. Registering a listener
 * twice notifies it twice, and each unregister removes only one entry.
 */
package com.ralbevik.weatherapps2019.weather.settings;

import com.ralbevik.weatherapps2019.weather.listeners.forecast.ForecastListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells the registered screens when the time format or the date format has been saved.
 */
public class DateTimeSettings {
    private static final List<ForecastListener> listeners = new ArrayList<>();

    public static void register(ForecastListener listener) {
        listeners.add(listener);
    }

    public static void unregister(ForecastListener listener) {
        listeners.remove(listener);
    }

    public static void saveTimeFormat() {
        for (ForecastListener listener : listeners) {
            listener.onTimeFormatChanged();
        }
    }

    public static void saveDateFormat() {
        for (ForecastListener listener : listeners) {
            listener.onDateFormatChanged();
        }
    }
}
