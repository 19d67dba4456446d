package com.ralbevik.weatherapps2019.weather.listeners.airquality;

/**
 * Told when the pressure unit changes (PressureSettings).
 */
public interface AirQualityListener {

    /**
     * The pressure values should be redrawn in the newly chosen unit.
     */
    void onPressureUnitChanged();
}
