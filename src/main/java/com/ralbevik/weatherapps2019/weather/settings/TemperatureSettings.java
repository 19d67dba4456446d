/*
 * Holds one process-wide list of listeners; save() calls onTemperatureUnitChanged on each, in
 * registration order, so every screen registered at that moment is told.
 */
package com.ralbevik.weatherapps2019.weather.settings;

import com.ralbevik.weatherapps2019.weather.listeners.current.CurrentWeatherListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells the registered screens when the temperature unit setting has been saved.
 */
public class TemperatureSettings {
    private static final List<CurrentWeatherListener> listeners = new ArrayList<>();

    public static void register(CurrentWeatherListener listener) {
        listeners.add(listener);
    }

    public static void unregister(CurrentWeatherListener listener) {
        // Removal matches by equals and drops only the first match; a listener that is not in the
        // list leaves it unchanged.
        listeners.remove(listener);
    }

    public static void save() {
        for (CurrentWeatherListener listener : listeners) {
            listener.onTemperatureUnitChanged();
        }
    }
}
