/*
 * Builds and pushes the 5x3 transparent widget for one widget id: current conditions, today's high
 * and low, local time, rain chance and wind, with the daily list bound through adapters.
 * updateWidgetById resolves the saved address, loads its stored weather through the shared pager,
 * and fills in either real values or dashes. When there is no data, a refresh is allowed and the
 * device is online, it starts a refresh and swaps in the animated refresh icon. getLayoutId
 * chooses among four layouts using the row-height checks of BaseWidgetProvider. The finished
 * RemoteViews goes to AppWidgetManager as the last step.
 */
package com.ralbevik.weatherapps2019.widgets.transparent;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.view.View;
import android.widget.RemoteViews;

import com.ralbevik.weatherapps2019.R;
import com.ralbevik.weatherapps2019.database.ApplicationModules;
import com.ralbevik.weatherapps2019.utils.TimeFormatter;
import com.ralbevik.weatherapps2019.utils.WeatherUtils;
import com.ralbevik.weatherapps2019.models.location.Address;
import com.ralbevik.weatherapps2019.models.weather.WeatherEntity;
import com.ralbevik.weatherapps2019.widgets.AddressLoader;
import com.ralbevik.weatherapps2019.widgets.WidgetHelper;
import com.ralbevik.weatherapps2019.widgets.WidgetSettings;
import com.ralbevik.weatherapps2019.widgets.base.BaseWidgetProvider;
import com.utility.UtilsLib;

import java.util.TimeZone;

public class WidgetTransparentProvider_5x3 extends BaseWidgetProvider {

    @Override
    public Class getWidgetClass() {
        return WidgetTransparentProvider_5x3.class;
    }

    @Override
    public int getRowCount() {
        // Row count reported to BaseWidgetProvider for this widget size.
        return 3;
    }

    @Override
    public int getLayoutId(Context context) {
        // The first check that holds wins, tested in the order full, enough, reduced; when none
        // holds, the plain 5x3 layout is used.
        return isRowHeightFull(context) ?
                R.layout.view_widget_transparent_5x3_note8 :
                isRowHeightEnough(context) ?
                        R.layout.view_widget_transparent_5x3_s8 :
                        isRowHeightReduced(context)?
                                R.layout.view_widget_transparent_5x3_hl :
                                R.layout.view_widget_transparent_5x3;
    }

    @Override
    public void updateWidgetById(Context context, AppWidgetManager appWidgetManager, int widgetId) {
        // pager, like tempUnit and timeFormat, is a field of BaseWidgetProvider; it is created on
        // first use and then reused across updates.
        if (pager == null) {
            pager = new AddressLoader();
        }
        int savedAddressIndex = WidgetHelper.getSavedAddressIndex(context, widgetId);
        // Null when no saved address resolves for this widget; that case yields the empty view and
        // skips every weather field.
        Address address = pager.getAddress(context, savedAddressIndex, widgetId);
        RemoteViews widgetView = new RemoteViews(context.getPackageName(), getLayoutId(context));

        setBackgroundAlpha(context, widgetView, widgetId, WidgetSettings.getBackgroundAlpha(context));
        if (address == null) {
            widgetView = buildTransparentEmptyView(context, widgetId);
        } else {
            String addressId = ApplicationModules.getAddressId(address);
            WeatherEntity weatherEntity = pager.getWeatherData(context, address);
            boolean isRefreshAnimation = false;

            widgetView.setTextViewText(R.id.tv_address_name, address.getFormatted_address());
            // Provisional header in the device's zone, replaced below by one in the forecast's own
            // zone once weather data exists.
            widgetView.setTextViewText(R.id.tv_widget_date, formatDateHeader(context, TimeZone.getDefault().getID()));

            if (weatherEntity != null) {
                // Offset used so the clock shows the location's time rather than the device's.
                int timeOffset = getTimeOffset(address, weatherEntity);

                widgetView.setTextViewText(R.id.tv_widget_date, formatDateHeader(context, weatherEntity.getTimezone()));
                widgetView.setTextViewText(R.id.tv_summary, WeatherUtils.getSummaryText(weatherEntity.getCurrently().getSummary(), context));
                // Humidity is a fraction: 0.634 becomes 63.4, is rounded to 63, and is shown as
                // "63%".
                widgetView.setTextViewText(R.id.tv_humidity, String.valueOf(Math.round(weatherEntity.getCurrently().getHumidity() * 100.0d)) + "%");
                widgetView.setTextViewText(R.id.tv_uv_index, WeatherUtils.getUvIndexText(context, weatherEntity.getCurrently().getUvIndex()));
                widgetView.setImageViewResource(R.id.iv_summary, getWeatherIcon(weatherEntity.getCurrently().getSummary(), weatherEntity.getCurrently().getIcon()));
                // The moon phase and today's high and low all read day 0 of the daily data, so
                // that list must not be empty; the phase is stored as a string and parsed to a
                // double.
                widgetView.setImageViewResource(R.id.iv_moon_phases, WeatherUtils.getMoonPhaseIcon(Double.parseDouble(weatherEntity.getDaily().getData().get(0).getMoonPhase())));
                if (tempUnit.equals("C")) {
                    // Temperatures are stored in Fahrenheit: the value is converted, then rounded,
                    // so 71.6°F becomes 22.0, then 22.
                    widgetView.setTextViewText(R.id.tv_temp, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(weatherEntity.getCurrently().getTemperature()))));
                    widgetView.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(weatherEntity.getDaily().getData().get(0).getTemperatureMax()))));
                    widgetView.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(weatherEntity.getDaily().getData().get(0).getTemperatureMin()))));
                } else {
                    widgetView.setTextViewText(R.id.tv_temp, String.valueOf(Math.round(Math.round(weatherEntity.getCurrently().getTemperature()))));
                    widgetView.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMax()))));
                    widgetView.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMin()))));
                }

                // In 12-hour mode the am/pm marker goes to its own view; 24-hour mode blanks that
                // view.
                if (timeFormat.equals("12h")) {
                    widgetView.setTextViewText(R.id.tv_widget_hour, TimeFormatter.formatTime(timeOffset, "hh:mm"));
                    widgetView.setTextViewText(R.id.tv_time_type, TimeFormatter.formatTime(timeOffset, "a"));
                } else {
                    widgetView.setTextViewText(R.id.tv_widget_hour, TimeFormatter.formatTime(timeOffset, "HH:mm"));
                    widgetView.setTextViewText(R.id.tv_time_type, "");
                }

                // Builds text of the form "(type) N%" from the precipitation type and probability.
                StringBuilder rain = new StringBuilder();
                rain.append("(");
                rain.append(WeatherUtils.getPrecipTypeText(context, weatherEntity.getCurrently().getPrecipType()));
                rain.append(")");
                try {
                    rain.append(" ");
                    // A null probability is read as "0"; the fraction is scaled to a percentage
                    // and cast, which truncates, so "0.259" shows as 25.
                    float rainProbability = Float.parseFloat(weatherEntity.getCurrently().getPrecipProbability() == null ? "0" : weatherEntity.getCurrently().getPrecipProbability());
                    rain.append((int) (rainProbability * 100f));
                } catch (NumberFormatException ex) {
                    // The space was already appended inside the try.
                    rain.append("0");
                }
                rain.append("%");

                widgetView.setTextViewText(R.id.tv_rain_probability, rain.toString());
                widgetView.setTextViewText(R.id.tv_wind, formatWindSpeed(context, weatherEntity.getCurrently().getWindSpeed()));

                // The stored data is shown as it is, and refreshIfStale decides from the address
                // and entity whether newer data should be fetched.
                refreshIfStale(context, address, weatherEntity);
            } else {
                // A refresh is requested only when WidgetHelper allows one for this address and
                // the device has a network connection; only then is the animated icon shown.
                if (WidgetHelper.canRequestRefresh(addressId) && UtilsLib.isNetworkConnect(context)) {
                    requestRefresh(context, address);
                    isRefreshAnimation = true;
                }
                // No forecast zone is known here, so the date and time come from the device clock
                // via UtilsLib.
                widgetView.setTextViewText(R.id.tv_widget_date, UtilsLib.getDateTime(System.currentTimeMillis(), "EEEE, MMMM dd"));
                widgetView.setTextViewText(R.id.tv_summary, "--");
                widgetView.setTextViewText(R.id.tv_temp, "--");
                widgetView.setTextViewText(R.id.tv_temp_max,"--");
                widgetView.setTextViewText(R.id.tv_temp_min, "--");
                widgetView.setTextViewText(R.id.tv_wind, "--");
                widgetView.setTextViewText(R.id.tv_rain_probability, "--");
                widgetView.setTextViewText(R.id.tv_humidity, "--");
                widgetView.setTextViewText(R.id.tv_uv_index, "--");
                // Placeholder icon shown while weather is missing.
                widgetView.setImageViewResource(R.id.iv_summary, R.drawable.ic_cloudy_max);
                if (timeFormat.equals("12h")) {
                    widgetView.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm"));
                    widgetView.setTextViewText(R.id.tv_time_type, UtilsLib.getDateTime(System.currentTimeMillis(), "a"));
                } else {
                    widgetView.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
                    widgetView.setTextViewText(R.id.tv_time_type, "");
                }
            }
            // Adapters are bound and the list data invalidated before the views are pushed, so the
            // daily list reloads on this update.
            bindAdapters(context, widgetView, widgetId);
            WeatherUtils.notifyWidgetDataChanged(context, widgetId);
            refreshWidgetViews(context, widgetId);

            // These visibility changes are recorded on widgetView before updateAppWidget, so they
            // take effect in this same update.
            if (isRefreshAnimation) {
                widgetView.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                widgetView.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            }
            // Click intents carry the resolved address, so taps act on the location this widget
            // shows.
            bindClickIntents(context, widgetView, widgetId, address);
        }
        // Runs on both branches; in the empty case it pushes the view from
        // buildTransparentEmptyView instead.
        appWidgetManager.updateAppWidget(widgetId, widgetView);
    }
}
