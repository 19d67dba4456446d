package com.ralbevik.weatherapps2019.weather.listeners.hourly;

/**
 * Told when the wind speed unit changes (WindSpeedSettings).
 */
public interface HourlyForecastListener {

    /**
     * The wind speeds should be redrawn in the newly chosen unit.
     */
    void onWindSpeedUnitChanged();
}
