/*
 * Draws the two-row transparent weather widget from cached data for the address saved for each
 * widget. It fills summary, temperatures, clock, humidity, UV index, moon phase, precipitation
 * type and chance, and wind from the current conditions and the first daily entry. A null address
 * swaps in the empty view; an address with no cached weather shows dashes and the device clock,
 * and may start a refresh shown by the animated icon. The inherited pager, tempUnit and timeFormat
 * fields steer loading, units and clock style.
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

public class WidgetTransparentProvider_4x2 extends BaseWidgetProvider {
    @Override
    public int getRowCount() { return 2; }

    @Override
    public Class getWidgetClass() {
        return WidgetTransparentProvider_4x2.class;
    }

    /**
     * Row-height checks run tallest first and the first match wins; a device failing all of them
     * gets the plain two-row layout.
     */
    @Override
    public int getLayoutId(Context context) {
        if (isRowHeightFull(context)) {
            return R.layout.view_widget_transparent_4x2_note8;
        } else if (isRowHeightEnough(context)) {
            return R.layout.view_widget_transparent_4x2_s8;
        } else if (isRowHeightReduced(context)) {
            return R.layout.view_widget_transparent_4x2_hl;
        }
        return R.layout.view_widget_transparent_4x2;
    }

    @Override
    public void updateWidgetById(Context context, AppWidgetManager appWidgetManager, int widgetId) {
        // The loader is kept in the inherited field and created on first use.
        if (pager == null) pager = new AddressLoader();

        int position = WidgetHelper.getSavedAddressIndex(context, widgetId);
        Address address = pager.getAddress(context, position, widgetId);
        // Becomes true only when this update starts a refresh; it selects the animated refresh
        // icon below.
        boolean dataIsLoading = false;

        RemoteViews rv = new RemoteViews(context.getPackageName(), getLayoutId(context));
        // Alpha lands on this first view set; a null address replaces rv with the empty view, so
        // the alpha is not kept.
        int alpha = WidgetSettings.getBackgroundAlpha(context);
        setBackgroundAlpha(context, rv, widgetId, alpha);

        if (address == null) {
            rv = buildTransparentEmptyView(context, widgetId);
        } else {
            String id = ApplicationModules.getAddressId(address);
            WeatherEntity weatherEntity = pager.getWeatherData(context, address);
            rv.setTextViewText(R.id.tv_address_name, address.getFormatted_address());
            rv.setTextViewText(R.id.tv_widget_date, formatDateHeader(context, formatDateHeader(context, TimeZone.getDefault().getID())));
            if (weatherEntity != null) {
                //draw widget data contain
                int timeOffset = getTimeOffset(address, weatherEntity);

                rv.setTextViewText(R.id.tv_widget_date, formatDateHeader(context, weatherEntity.getTimezone()));
                rv.setTextViewText(R.id.tv_summary, WeatherUtils.getSummaryText(weatherEntity.getCurrently().getSummary(), context));
                // Humidity is a fraction scaled to a whole percent: 0.634 becomes 63.4, rounds to
                // 63 and shows as "63%".
                rv.setTextViewText(R.id.tv_humidity, String.valueOf(Math.round(weatherEntity.getCurrently().getHumidity() * 100.0)) + "%");
                rv.setTextViewText(R.id.tv_uv_index, WeatherUtils.getUvIndexText(context, weatherEntity.getCurrently().getUvIndex()));
                rv.setImageViewResource(R.id.iv_summary, getWeatherIcon(weatherEntity.getCurrently().getSummary(), weatherEntity.getCurrently().getIcon()));
                // The moon phase is held as text and parsed here; text that is not a number
                // throws, and the first daily entry must exist.
                rv.setImageViewResource(R.id.iv_moon_phases, WeatherUtils.getMoonPhaseIcon(Double.parseDouble(weatherEntity.getDaily().getData().get(0).getMoonPhase())));

                // Only an exact "C" converts; other units show the stored reading rounded to a
                // whole number, with high and low taken from the first daily entry.
                if (tempUnit.equals("C")) {
                    // The exact reading is converted, then rounded in Celsius.
                    rv.setTextViewText(R.id.tv_temp, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(weatherEntity.getCurrently().getTemperature()))));
                    rv.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(weatherEntity.getDaily().getData().get(0).getTemperatureMax()))));
                    rv.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(weatherEntity.getDaily().getData().get(0).getTemperatureMin()))));
                } else {
                    rv.setTextViewText(R.id.tv_temp, String.valueOf(Math.round(Math.round(weatherEntity.getCurrently().getTemperature()))));
                    rv.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMax()))));
                    rv.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMin()))));
                }
                // Only "12h" adds a separate AM/PM marker; otherwise the 24-hour time shows and
                // the marker is cleared.
                if (timeFormat.equals("12h")) {
                    rv.setTextViewText(R.id.tv_widget_hour, TimeFormatter.formatTime(timeOffset, "hh:mm"));
                    rv.setTextViewText(R.id.tv_time_type, TimeFormatter.formatTime(timeOffset, "a"));
                } else {
                    rv.setTextViewText(R.id.tv_widget_hour, TimeFormatter.formatTime(timeOffset, "HH:mm"));
                    rv.setTextViewText(R.id.tv_time_type, "");
                }
                // Builds "(type) NN%": a null chance counts as "0", and the fraction is scaled by
                // 100 and truncated, so "0.456" gives 45. If parsing fails, the space was appended
                // before the parse ran, so the added "0" gives "(type) 0%".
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
                // Checked only after every cached value has been drawn into this view set.
                refreshIfStale(context, address, weatherEntity);
            } else {
                //show progress bar or no data
                if (WidgetHelper.canRequestRefresh(id) && UtilsLib.isNetworkConnect(context)) {
                    // A refresh starts only when the helper allows one for this address id and the
                    // device is online.
                    dataIsLoading = true;
                    requestRefresh(context, address);
                }
                // Without weather, the header comes from the device clock with full weekday and
                // month names and a two-digit day, not from formatDateHeader.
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
            refreshWidgetViews(context, widgetId);
            if (dataIsLoading) {
                // The animated icon replaces the static refresh icon only when this update started
                // a refresh.
                rv.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                rv.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            }
            // Click intents are bound only for a present address; the empty-view path skips them.
            bindClickIntents(context, rv, widgetId, address);
        }
        // Pushes whichever view set rv holds at this point, the filled layout or the empty view.
        appWidgetManager.updateAppWidget(widgetId, rv);
    }
}
