/*
 * Carries the values hourly and daily forecast entries share, read only through getters, and is
 * Serializable so lists of entries can go into Bundles for the detail screens. Nothing here sets
 * the fields, so they come from a parser that writes fields directly.
 */
package com.ralbevik.weatherapps2019.models.weather;

import java.io.Serializable;

/**
 * The values an hour and a day of the forecast share (units as the forecast service sends them:
 * time in seconds, fractions 0-1, hPa, mph, inches per hour).
 */
public abstract class DataPoint implements Serializable {
    /**
     * Unix time in seconds, compared with System.currentTimeMillis() / 1000 when the hourly strip
     * is picked.
     */
    private long time;
    private String summary;
    private String icon;
    private double dewPoint;
    private double humidity;
    private double pressure;
    private double windSpeed;
    private double windBearing;
    private double cloudCover;
    private double uvIndex;
    private double ozone;
    private double precipIntensity;
    /**
     * Kept as text, unlike the numeric values beside it.
     */
    private String precipProbability;
    private String precipType;

    public long getTime() {
        return time;
    }

    public String getSummary() {
        return summary;
    }

    public String getIcon() {
        return icon;
    }

    public double getDewPoint() {
        return dewPoint;
    }

    public double getHumidity() {
        return humidity;
    }

    public double getPressure() {
        return pressure;
    }

    public double getWindSpeed() {
        return windSpeed;
    }

    public double getWindBearing() {
        return windBearing;
    }

    public double getCloudCover() {
        return cloudCover;
    }

    public double getUvIndex() {
        return uvIndex;
    }

    public double getOzone() {
        return ozone;
    }

    public double getPrecipIntensity() {
        return precipIntensity;
    }

    public String getPrecipProbability() {
        return precipProbability;
    }

    public String getPrecipType() {
        return precipType;
    }
}
