package com.ralbevik.weatherapps2019.weather.listeners;

/**
 * Long-click listener kept by the hourly adapters.
 */
public interface WeatherLongClickListener {
}
