package com.ralbevik.weatherapps2019.widgets.hourly;

/**
 * One row of a widget's forecast list: icon, time (ms) and temperatures (Fahrenheit).
 */
public class HourlyItem {
    public String icon;
    public long time;
    /**
     * Both are Fahrenheit and must be converted before Celsius is shown.
     */
    public double tempMin;
    public double tempMax;
}
