package com.ralbevik.weatherapps2019.models.weather;

import java.util.List;

/**
 * The hourly part of a forecast.
 */
public class Hourly {
    /**
     * No setter: this is set only when a forecast is parsed, and getData returns null otherwise.
     */
    private List<DataHour> data;

    public List<DataHour> getData() {
        return data;
    }
}
