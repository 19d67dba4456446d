package com.ralbevik.weatherapps2019.weather.listeners.current;

/**
 * Told when the temperature unit changes (TemperatureSettings).
 */
public interface CurrentWeatherListener {

    /**
     * The temperatures should be redrawn in the newly chosen unit.
     */
    void onTemperatureUnitChanged();
}
