/*
 * Builds a GET address from the service base URL and the coordinates, optionally with a time, and
 * queues it as a Volley string request. The raw text body or the error goes back to the one
 * listener given at construction. The requesting flag is set when a request is queued and cleared
 * when either callback runs; one flag serves every request made through this instance.
 */
package com.ralbevik.weatherapps2019.network;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.ralbevik.weatherapps2019.AppConfig;
import com.ralbevik.weatherapps2019.BaseApplication;
import com.ralbevik.weatherapps2019.weather.listeners.forecast.ForecastListener;

/**
 * Fetches forecasts from AppConfig.WEATHER_API_URL and answers on the main thread.
 */
public class WeatherRequester {
    private final ForecastListener listener;
    private boolean requesting;

    public WeatherRequester(ForecastListener listener) {
        this.listener = listener;
    }

    public void requestWeather(double latitude, double longitude) {
        // Doubles join through Double.toString, so latitude 59.9 and longitude 10.0 give
        // WEATHER_API_URL + "59.9,10.0".
        request(RequestType.WEATHER_REQUEST, AppConfig.WEATHER_API_URL + latitude + "," + longitude);
    }

    /**
     * Requests the hours of the day that contains the given time (seconds).
     */
    public void requestHourlyWeather(double latitude, double longitude, long time) {
        // The time is a third comma-separated part, for example WEATHER_API_URL +
        // "59.9,10.75,1546300800".
        request(RequestType.WEATHER_REQUEST_HOURLY, AppConfig.WEATHER_API_URL + latitude + "," + longitude + "," + time);
    }

    private void request(RequestType type, String url) {
        requesting = true;
        // The queue comes from the application singleton; type and url are captured by both
        // callbacks, so one listener can tell its answers apart.
        BaseApplication.getInstance().getRequestQueue().add(new StringRequest(Request.Method.GET, url,
                response -> {
                    requesting = false;
                    listener.onRequestSuccess(type, response, url);
                },
                error -> {
                    requesting = false;
                    // Status code 0 means no answer came back.
                    NetworkResponse answer = error.networkResponse;
                    // With a response, the status code and the body decoded in the platform
                    // charset are passed; without one, 0 and the error's message, which may be
                    // null.
                    listener.onRequestError(type, answer == null ? 0 : answer.statusCode,
                            answer == null ? error.getMessage() : new String(answer.data));
                }));
    }

    public boolean isRequesting() {
        return requesting;
    }

    /**
     * A value set here lasts until the next request or callback overwrites it.
     */
    public void setRequesting(boolean requesting) {
        this.requesting = requesting;
    }
}
