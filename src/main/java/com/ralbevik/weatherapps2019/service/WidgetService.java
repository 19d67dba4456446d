/*
 * Each start looks up one address by the intent's ADDRESS_ID, marks it refreshing and requests its
 * forecast with a new requester. Success stores the parsed forecast under that id; every outcome,
 * including an unknown address, goes through finish, which clears the refreshing mark, redraws all
 * widgets and stops this start. Several starts can overlap, one per address.
 */
package com.ralbevik.weatherapps2019.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.ralbevik.weatherapps2019.database.ApplicationModules;
import com.ralbevik.weatherapps2019.models.location.Address;
import com.ralbevik.weatherapps2019.models.location.Location;
import com.ralbevik.weatherapps2019.network.RequestType;
import com.ralbevik.weatherapps2019.network.WeatherRequester;
import com.ralbevik.weatherapps2019.utils.WeatherUtils;
import com.ralbevik.weatherapps2019.weather.listeners.forecast.ForecastListener;
import com.ralbevik.weatherapps2019.widgets.WidgetHelper;

/**
 * Fetches the weather of the address named by the intent's ADDRESS_ID, caches it and redraws the
 * widgets, which also ends their refreshing state.
 */
public class WidgetService extends Service {

    /**
     * The intent is used as given, so the caller must set its component.
     */
    public static void start(Context context, Intent intent) {
        context.startService(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The same string names the address and is the key its forecast is cached under.
        String addressId = intent.getStringExtra("ADDRESS_ID");
        Address address = ApplicationModules.getAddressByName(this, addressId);
        // An unknown address or one without coordinates still goes through finish, so its widgets
        // leave the refreshing state.
        if (address == null || address.getGeometry() == null) {
            finish(addressId, startId);
            return START_NOT_STICKY;
        }
        // Marked before the request; every path below ends in finish, which clears the mark.
        WidgetHelper.markAddressRefreshing(addressId);
        Location location = address.getGeometry().getLocation();
        new WeatherRequester(new ForecastListener() {
            @Override
            public void onRequestSuccess(RequestType type, String response, String url) {
                // The forecast is stored under addressId before the widgets are redrawn from the
                // cache.
                ApplicationModules.getInstants().saveWeatherData(WidgetService.this, addressId, WeatherUtils.parseWeatherEntity(response));
                finish(addressId, startId);
            }

            @Override
            public void onRequestError(RequestType type, int statusCode, String response) {
                // On failure the cached forecast stays and the widgets redraw from it.
                finish(addressId, startId);
            }

            @Override
            public void onTimeFormatChanged() {
            }

            @Override
            public void onDateFormatChanged() {
            }
        }).requestWeather(location.getLat(), location.getLng());
        return START_NOT_STICKY;
    }

    private void finish(String addressId, int startId) {
        WidgetHelper.clearWidgetRefreshing(addressId);
        WeatherUtils.updateAllWidgets(this);
        // stopSelf(startId) stops the service only if this was the latest start, so an earlier
        // finish does not end requests still pending.
        stopSelf(startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
