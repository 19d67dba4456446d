package com.ralbevik.weatherapps2019.weather.listeners.forecast;

import com.ralbevik.weatherapps2019.network.RequestType;

/**
 * Receives WeatherRequester's answers and the time/date format changes (DateTimeSettings).
 */
public interface ForecastListener {

    /**
     * type names the request this answer belongs to; response is the reply as text.
     */
    void onRequestSuccess(RequestType type, String response, String url);

    /**
     * @param statusCode the HTTP status, 0 when no answer came back
     */
    void onRequestError(RequestType type, int statusCode, String response);

    void onTimeFormatChanged();

    void onDateFormatChanged();
}
