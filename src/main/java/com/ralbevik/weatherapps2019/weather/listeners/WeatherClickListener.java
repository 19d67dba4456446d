package com.ralbevik.weatherapps2019.weather.listeners;

/**
 * Click listener kept by the hourly adapters.
 */
public interface WeatherClickListener {
}
