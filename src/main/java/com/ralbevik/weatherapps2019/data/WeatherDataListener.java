package com.ralbevik.weatherapps2019.data;

/**
 * Told when weather data has been loaded, failed or been refreshed.
 */
public interface WeatherDataListener {

    void onWeatherDataLoaded(WeatherData data, int providerId, String weatherId);

    /**
     * providerId is a String here but an int in onWeatherDataLoaded.
     */
    void onWeatherDataError(WeatherData data, String providerId, String errorMsg);

    void onWeatherDataRefreshed();
}
