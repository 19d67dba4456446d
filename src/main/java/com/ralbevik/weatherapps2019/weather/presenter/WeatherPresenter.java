package com.ralbevik.weatherapps2019.weather.presenter;

import com.ralbevik.weatherapps2019.data.WeatherDataListener;

/**
 * Presenter of a weather screen; it only keeps the screen it serves.
 */
public class WeatherPresenter {
    private final WeatherDataListener listener;

    public WeatherPresenter(WeatherDataListener listener) {
        this.listener = listener;
    }
}
