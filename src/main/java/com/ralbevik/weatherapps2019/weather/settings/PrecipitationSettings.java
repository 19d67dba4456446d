/*
 * Holds one process-wide list of listeners; save() calls onPrecipitationUnitChanged on each, in
 * the order they were registered.
 */
package com.ralbevik.weatherapps2019.weather.settings;

import com.ralbevik.weatherapps2019.weather.listeners.alert.AlertListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells the registered screens when the precipitation unit setting has been saved.
 */
public class PrecipitationSettings {
    private static final List<AlertListener> listeners = new ArrayList<>();

    public static void register(AlertListener listener) {
        // A listener added twice is called twice per save, and one unregister removes only one of
        // those entries.
        listeners.add(listener);
    }

    public static void unregister(AlertListener listener) {
        listeners.remove(listener);
    }

    public static void save() {
        for (AlertListener listener : listeners) {
            listener.onPrecipitationUnitChanged();
        }
    }
}
