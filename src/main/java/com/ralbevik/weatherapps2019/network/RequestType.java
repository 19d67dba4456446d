package com.ralbevik.weatherapps2019.network;

/**
 * What a weather request asked for: the full forecast or one day's hours.
 */
public enum RequestType {
    /**
     * Passed back to the listener so one listener can tell the two answers apart.
     */
    WEATHER_REQUEST, WEATHER_REQUEST_HOURLY
}
