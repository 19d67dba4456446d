package com.ralbevik.weatherapps2019.weather.listeners.alert;

/**
 * Told when the precipitation unit changes (PrecipitationSettings).
 */
public interface AlertListener {

    /**
     * The precipitation values should be redrawn in the newly chosen unit.
     */
    void onPrecipitationUnitChanged();
}
