/*
 * Holds one process-wide list of listeners; save() calls onWindSpeedUnitChanged on each, in
 * registration order, so every screen registered at that moment is told.
 */
package com.ralbevik.weatherapps2019.weather.settings;

import com.ralbevik.weatherapps2019.weather.listeners.hourly.HourlyForecastListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells the registered screens when the wind speed unit setting has been saved.
 */
public class WindSpeedSettings {
    private static final List<HourlyForecastListener> listeners = new ArrayList<>();

    public static void register(HourlyForecastListener listener) {
        // Nothing is checked on add, so a null listener would throw NullPointerException in save()
        // when its method is called.
        listeners.add(listener);
    }

    public static void unregister(HourlyForecastListener listener) {
        listeners.remove(listener);
    }

    public static void save() {
        for (HourlyForecastListener listener : listeners) {
            listener.onWindSpeedUnitChanged();
        }
    }
}
