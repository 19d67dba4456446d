/*
 * Draws the three-row transparent weather widget from cached data for the address saved for each
 * widget, filling summary, temperatures, humidity, UV index, moon phase, precipitation, wind and a
 * clock. For a present address it also binds adapters and announces that the widget's data changed
 * before the final refresh. A null address swaps in the empty view; missing weather shows dashes
 * and the device clock, and may start a refresh shown by the animated icon. The inherited pager,
 * tempUnit and timeFormat fields steer loading, units and clock style.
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

public class WidgetTransparentProvider_4x3 extends BaseWidgetProvider {
    @Override
    public int getRowCount() { return 3; }

    @Override
    public Class getWidgetClass() {
        return WidgetTransparentProvider_4x3.class;
    }

    /**
     * Checks go from the tallest row height down; the first that passes picks the layout, and a
     * device passing none gets the plain one.
     */
    @Override
    public int getLayoutId(Context context) {
        if (isRowHeightFull(context)) {
            return R.layout.view_widget_transparent_4x3_note8;
        } else if (isRowHeightEnough(context)) {
            return R.layout.view_widget_transparent_4x3_s8;
        } else if (isRowHeightReduced(context)) {
            return R.layout.view_widget_transparent_4x3_hl;
        }
        return R.layout.view_widget_transparent_4x3;
    }

    @Override
    public void updateWidgetById(Context context, AppWidgetManager appWidgetManager, int widgetId) {
        // Built once into the inherited field and reused on later updates.
        if (pager == null) pager = new AddressLoader();

        int position = WidgetHelper.getSavedAddressIndex(context, widgetId);
        Address address = pager.getAddress(context, position, widgetId);
        // Set only when this update starts a refresh; it picks the animated refresh icon.
        boolean dataIsLoading = false;

        RemoteViews rv = new RemoteViews(context.getPackageName(), getLayoutId(context));

        rv.setTextViewText(R.id.tv_widget_date, formatDateHeader(context, formatDateHeader(context, TimeZone.getDefault().getID())));
        // Applied to the first view set; a null address replaces rv with the empty view, dropping
        // this alpha and the header.
        int alpha = WidgetSettings.getBackgroundAlpha(context);
        setBackgroundAlpha(context, rv, widgetId, alpha);

        if (address == null) {
            rv = buildTransparentEmptyView(context, widgetId);
        } else {
            String id = ApplicationModules.getAddressId(address);
            WeatherEntity weatherEntity = pager.getWeatherData(context, address);

            rv.setTextViewText(R.id.tv_address_name, address.getFormatted_address());
            // On the cached path, the clock below is built from the address and forecast time
            // offset rather than from the device clock.
            if (weatherEntity != null) {
                //draw widget data contain
                int timeOffset = getTimeOffset(address, weatherEntity);

                rv.setTextViewText(R.id.tv_widget_date, formatDateHeader(context, weatherEntity.getTimezone()));
                rv.setTextViewText(R.id.tv_summary, WeatherUtils.getSummaryText(weatherEntity.getCurrently().getSummary(), context));
                // Humidity arrives as a fraction: 0.5 scales to 50.0, rounds to 50 and shows as
                // "50%".
                rv.setTextViewText(R.id.tv_humidity, String.valueOf(Math.round(weatherEntity.getCurrently().getHumidity() * 100.0)) + "%");
                rv.setTextViewText(R.id.tv_uv_index, WeatherUtils.getUvIndexText(context, weatherEntity.getCurrently().getUvIndex()));
                rv.setImageViewResource(R.id.iv_summary, getWeatherIcon(weatherEntity.getCurrently().getSummary(), weatherEntity.getCurrently().getIcon()));
                // The moon phase string of the first daily entry is parsed as a double; a
                // non-numeric value throws and is not caught here.
                rv.setImageViewResource(R.id.iv_moon_phases, WeatherUtils.getMoonPhaseIcon(Double.parseDouble(weatherEntity.getDaily().getData().get(0).getMoonPhase())));

                // An exact "C" selects conversion; any other unit prints the stored reading
                // rounded, e.g. 71.6 as 72.
                if (tempUnit.equals("C")) {
                    // Fahrenheit is converted to Celsius, then rounded.
                    rv.setTextViewText(R.id.tv_temp, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(weatherEntity.getCurrently().getTemperature()))));
                    rv.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(weatherEntity.getDaily().getData().get(0).getTemperatureMax()))));
                    rv.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(weatherEntity.getDaily().getData().get(0).getTemperatureMin()))));
                } else {
                    rv.setTextViewText(R.id.tv_temp, String.valueOf(Math.round(Math.round(weatherEntity.getCurrently().getTemperature()))));
                    rv.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMax()))));
                    rv.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMin()))));
                }
                // Only "12h" fills the AM/PM marker view; other settings show 24-hour time and
                // blank it.
                if (timeFormat.equals("12h")) {
                    rv.setTextViewText(R.id.tv_widget_hour, TimeFormatter.formatTime(timeOffset, "hh:mm"));
                    rv.setTextViewText(R.id.tv_time_type, TimeFormatter.formatTime(timeOffset, "a"));
                } else {
                    rv.setTextViewText(R.id.tv_widget_hour, TimeFormatter.formatTime(timeOffset, "HH:mm"));
                    rv.setTextViewText(R.id.tv_time_type, "");
                }
                // The text reads "(type) NN%": a null chance is treated as "0", and the parsed
                // fraction times 100 is truncated, so "0.5" gives 50. On a parse failure the space
                // is already in the builder, so the added "0" yields "(type) 0%".
                StringBuilder rainProbabilityBuilder = new StringBuilder("(" + WeatherUtils.getPrecipTypeText(context, weatherEntity.getCurrently().getPrecipType()) + ")" );
                try {
                    rainProbabilityBuilder.append(" ").append((int) (100 * (Float.parseFloat(
                            weatherEntity.getCurrently().getPrecipProbability() == null ?
                                    "0" : weatherEntity.getCurrently().getPrecipProbability()))));
                } catch (NumberFormatException e) {
                    rainProbabilityBuilder.append("0");
                }
                rainProbabilityBuilder.append("%");
                rv.setTextViewText(R.id.tv_rain_probability, rainProbabilityBuilder.toString());
                rv.setTextViewText(R.id.tv_wind, formatWindSpeed(context, weatherEntity.getCurrently().getWindSpeed()));
                refreshIfStale(context, address, weatherEntity);
            } else {
                //show progress bar or no data
                if (WidgetHelper.canRequestRefresh(id) && UtilsLib.isNetworkConnect(context)) {
                    // A refresh starts only when the helper allows one for this address id and the
                    // device is online.
                    dataIsLoading = true;
                    requestRefresh(context, address);
                }
                // The no-data header uses the device clock with full weekday and month names, not
                // formatDateHeader.
                rv.setTextViewText(R.id.tv_widget_date, UtilsLib.getDateTime(System.currentTimeMillis(), "EEEE, MMMM dd"));
                rv.setTextViewText(R.id.tv_summary, "--");
                rv.setTextViewText(R.id.tv_temp, "--");
                rv.setTextViewText(R.id.tv_temp_max, "--");
                rv.setTextViewText(R.id.tv_temp_min, "--");
                rv.setTextViewText(R.id.tv_wind, "--");
                rv.setTextViewText(R.id.tv_rain_probability, "--");
                rv.setTextViewText(R.id.tv_humidity, "--");
                rv.setTextViewText(R.id.tv_uv_index, "--");
                rv.setImageViewResource(R.id.iv_summary, R.drawable.ic_cloudy_max);
                if (timeFormat.equals("12h")) {
                    rv.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm"));
                    rv.setTextViewText(R.id.tv_time_type, UtilsLib.getDateTime(System.currentTimeMillis(), "a"));
                } else {
                    rv.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
                    rv.setTextViewText(R.id.tv_time_type, "");
                }
            }
            // Adapters are bound and the data-change notice is sent only for a present address,
            // before refreshWidgetViews and the click intents; the empty-view path skips all of
            // them.
            bindAdapters(context, rv, widgetId);
            WeatherUtils.notifyWidgetDataChanged(context, widgetId);
            refreshWidgetViews(context, widgetId);
            if (dataIsLoading) {
                // The animated icon replaces the static one only when this update started a
                // refresh.
                rv.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                rv.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            }
            bindClickIntents(context, rv, widgetId, address);
        }
        // Pushes whichever view set rv now holds, the filled layout or the empty view.
        appWidgetManager.updateAppWidget(widgetId, rv);
    }
}
