package com.ralbevik.weatherapps2019.models.weather;

import java.util.List;

/**
 * The daily part of a forecast.
 */
public class Daily {
    /**
     * The weather page reads index 0 as today for its high and low row.
     */
    private List<DataDay> data;

    public List<DataDay> getData() {
        return data;
    }
}
