package com.ralbevik.weatherapps2019.models.weather;

/**
 * One hour of the forecast (temperatures in Fahrenheit).
 */
public class DataHour extends DataPoint {
    /**
     * The page shows this value only through WeatherUtils.formatTemperature, with the user's unit
     * choice.
     */
    private double temperature;
    private double apparentTemperature;

    public double getTemperature() {
        return temperature;
    }

    public double getApparentTemperature() {
        return apparentTemperature;
    }
}
