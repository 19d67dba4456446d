/*
 * Acts as a base fragment that wires a screen into settings-change notifications and weather
 * request callbacks. onCreate captures the host activity as the context, creates a
 * WeatherPresenter bound to this fragment, and registers with five settings classes. onDestroy
 * removes those registrations before the superclass runs. Every listener callback here has an
 * empty body, so a subclass reacts only to the callbacks it overrides. The unit and clock
 * preferences are read from storage on each call rather than cached.
 */
package com.ralbevik.weatherapps2019.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralbevik.weatherapps2019.MainActivity;
import com.ralbevik.weatherapps2019.database.PreferenceHelper;
import com.ralbevik.weatherapps2019.data.WeatherData;
import com.ralbevik.weatherapps2019.data.WeatherDataListener;
import com.ralbevik.weatherapps2019.network.RequestType;
import com.ralbevik.weatherapps2019.weather.presenter.WeatherPresenter;
import com.ralbevik.weatherapps2019.weather.listeners.current.CurrentWeatherListener;
import com.ralbevik.weatherapps2019.weather.listeners.forecast.ForecastListener;
import com.ralbevik.weatherapps2019.weather.listeners.hourly.HourlyForecastListener;
import com.ralbevik.weatherapps2019.weather.listeners.airquality.AirQualityListener;
import com.ralbevik.weatherapps2019.weather.listeners.alert.AlertListener;
import com.ralbevik.weatherapps2019.weather.settings.DateTimeSettings;
import com.ralbevik.weatherapps2019.weather.settings.PrecipitationSettings;
import com.ralbevik.weatherapps2019.weather.settings.PressureSettings;
import com.ralbevik.weatherapps2019.weather.settings.TemperatureSettings;
import com.ralbevik.weatherapps2019.weather.settings.WindSpeedSettings;

public class WeatherBaseFragment extends Fragment implements Response.ErrorListener, WeatherDataListener, CurrentWeatherListener, ForecastListener, HourlyForecastListener, AirQualityListener, AlertListener {
    /**
     * Taken from MainActivity.getInstance() when the fragment object is constructed, not when it
     * attaches.
     */
    public MainActivity activity = MainActivity.getInstance();
    public Context context;
    private WeatherPresenter presenter;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Until onCreate runs this is null, and so is getContext.
        this.context = this.getActivity();
        this.presenter = new WeatherPresenter(this);

        // register for settings changes
        TemperatureSettings.register(this);
        WindSpeedSettings.register(this);
        DateTimeSettings.register(this);
        PressureSettings.register(this);
        PrecipitationSettings.register(this);
    }

    @Override
    public void onDestroy() {
        // unregister settings listener
        TemperatureSettings.unregister(this);
        WindSpeedSettings.unregister(this);
        DateTimeSettings.unregister(this);
        PressureSettings.unregister(this);
        PrecipitationSettings.unregister(this);

        super.onDestroy();
    }

    /**
     * Returns the context captured when the fragment was created.
     */
    public Context getContext() {
        return context;
    }

    public boolean isTwelveHourFormat() {
        // Reads the stored string on every call; only "true" in any case gives true, so a missing
        // key means 24-hour format.
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", getContext()));
    }

    public boolean isFahrenheit() {
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", getContext()));
    }

    public void showToast(String message) {
        // Concatenating with "" turns a null message into the text "null". The toast uses
        // MainActivity's instance rather than this fragment's context.
        Toast.makeText(MainActivity.getInstance(), "" + message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onTemperatureUnitChanged() {

    }

    @Override
    public void onTimeFormatChanged() {

    }

    @Override
    public void onDateFormatChanged() {

    }

    @Override
    public void onWindSpeedUnitChanged() {

    }

    @Override
    public void onPressureUnitChanged() {

    }

    @Override
    public void onPrecipitationUnitChanged() {

    }

    @Override
    public void onWeatherDataRefreshed() {

    }

    @Override
    public void onErrorResponse(VolleyError error) {

    }

    /**
     * Called by MainActivity.refreshPages; detail screens redraw their banner and dark background.
     */
    public void refreshData() {

    }

    @Override
    public void onRequestSuccess(RequestType requestType, String response, String url) {

    }

    @Override
    public void onRequestError(RequestType requestType, int statusCode, String response) {

    }

    @Override
    public void onWeatherDataLoaded(WeatherData data, int providerId, String weatherId) {

    }

    @Override
    public void onWeatherDataError(WeatherData data, String providerId, String errorMsg) {

    }
}
