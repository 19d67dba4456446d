package com.ralbevik.weatherapps2019.models.weather;

/**
 * One day of the forecast (temperatures in Fahrenheit, moon phase 0-1 as text).
 */
public class DataDay extends DataPoint {
    private double temperatureMax;
    private double temperatureMin;
    private double apparentTemperatureMax;
    /**
     * Kept as text, unlike the numeric fields, so it must be parsed before any arithmetic.
     */
    private String moonPhase;

    public double getTemperatureMax() {
        return temperatureMax;
    }

    public double getTemperatureMin() {
        return temperatureMin;
    }

    public double getApparentTemperatureMax() {
        return apparentTemperatureMax;
    }

    public String getMoonPhase() {
        return moonPhase;
    }
}
