/*
 * Holds one process-wide list of listeners; save() calls onPressureUnitChanged on each, in
 * registration order, so every screen registered at that moment is told.
 */
package com.ralbevik.weatherapps2019.weather.settings;

import com.ralbevik.weatherapps2019.weather.listeners.airquality.AirQualityListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells the registered screens when the pressure unit setting has been saved.
 */
public class PressureSettings {
    private static final List<AirQualityListener> listeners = new ArrayList<>();

    public static void register(AirQualityListener listener) {
        listeners.add(listener);
    }

    public static void unregister(AirQualityListener listener) {
        listeners.remove(listener);
    }

    public static void save() {
        for (AirQualityListener listener : listeners) {
            // A callback must not register or unregister here, because changing the list mid-loop
            // makes the iterator throw ConcurrentModificationException.
            listener.onPressureUnitChanged();
        }
    }
}
