/*
 * Draws the one-row transparent weather widget from cached data for the address saved for each
 * widget. updateWidgetById picks a layout by row height, then fills the current summary, icon,
 * temperature, today's high and low, and a clock. With no address it pushes the empty view
 * instead; with no cached weather it shows dashes and may start a refresh. The inherited pager,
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

public class WidgetTransparentProvider_4x1 extends BaseWidgetProvider {
    @Override
    public int getRowCount() { return 1; }

    @Override
    public Class getWidgetClass() {
        return WidgetTransparentProvider_4x1.class;
    }

    /**
     * Checks run from the tallest row height down and the first match wins, so a device passing
     * several gets the fullest layout; a device passing none gets the plain one.
     */
    @Override
    public int getLayoutId(Context context) {
        if (isRowHeightFull(context)) {
            return R.layout.view_widget_transparent_4x1_note8;
        } else if (isRowHeightEnough(context)) {
            return R.layout.view_widget_transparent_4x1_s8;
        } else if (isRowHeightReduced(context)) {
            return R.layout.view_widget_transparent_4x1_hl;
        }
        return R.layout.view_widget_transparent_4x1;
    }

    @Override
    public void updateWidgetById(Context context, AppWidgetManager appWidgetManager, int widgetId) {
        // The loader lives in the inherited field and is built once, on the first update that
        // finds it unset.
        if (pager == null) pager = new AddressLoader();

        int position = WidgetHelper.getSavedAddressIndex(context, widgetId);
        Address address = pager.getAddress(context, position, widgetId);
        // True only when this update starts a refresh; it later swaps the static refresh icon for
        // the animated one.
        boolean dataIsLoading = false;

        RemoteViews rv = new RemoteViews(context.getPackageName(), getLayoutId(context));

        rv.setTextViewText(R.id.tv_widget_date, formatDateHeader(context, TimeZone.getDefault().getID()));
        // The header and alpha go on this first view set; when the address is null, rv is replaced
        // by the empty view, so neither carries over.
        int alpha = WidgetSettings.getBackgroundAlpha(context);
        setBackgroundAlpha(context, rv, widgetId, alpha);

        if (address == null) {
            rv = buildTransparentEmptyView(context, widgetId);
        } else {
            String id = ApplicationModules.getAddressId(address);
            WeatherEntity weatherEntity = pager.getWeatherData(context, address);

            rv.setTextViewText(R.id.tv_address_name, address.getFormatted_address());
            // The clock below is formatted from the address and forecast time offset, not from the
            // device clock used when no weather is cached.
            if (weatherEntity != null) {
                //draw widget data contain
                int timeOffset = getTimeOffset(address, weatherEntity);

                rv.setTextViewText(R.id.tv_widget_date, formatDateHeader(context, weatherEntity.getTimezone()));
                rv.setTextViewText(R.id.tv_summary, WeatherUtils.getSummaryText(weatherEntity.getCurrently().getSummary(), context));
                rv.setImageViewResource(R.id.iv_summary, getWeatherIcon(weatherEntity.getCurrently().getSummary(), weatherEntity.getCurrently().getIcon()));
                // Only an exact "C" converts; any other unit shows the stored reading rounded, so
                // 71.6 shows as 72. High and low read the first daily entry, so that list must not
                // be empty.
                if (tempUnit.equals("C")) {
                    // The Fahrenheit value is converted, then rounded, so 71.6 becomes 22.0 then 22.
                    rv.setTextViewText(R.id.tv_temp, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(weatherEntity.getCurrently().getTemperature()))));
                    rv.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(weatherEntity.getDaily().getData().get(0).getTemperatureMax()))));
                    rv.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(weatherEntity.getDaily().getData().get(0).getTemperatureMin()))));
                } else {
                    rv.setTextViewText(R.id.tv_temp, String.valueOf(Math.round(Math.round(weatherEntity.getCurrently().getTemperature()))));
                    rv.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMax()))));
                    rv.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMin()))));
                }
                // Only "12h" splits the time into hh:mm and a separate AM/PM marker; any other
                // value uses 24-hour HH:mm and blanks the marker.
                if (timeFormat.equals("12h")) {
                    rv.setTextViewText(R.id.tv_widget_hour, TimeFormatter.formatTime(timeOffset, "hh:mm"));
                    rv.setTextViewText(R.id.tv_time_type, TimeFormatter.formatTime(timeOffset, "a"));
                } else {
                    rv.setTextViewText(R.id.tv_widget_hour, TimeFormatter.formatTime(timeOffset, "HH:mm"));
                    rv.setTextViewText(R.id.tv_time_type, "");
                }
                refreshIfStale(context, address, weatherEntity);
            } else {
                //show progress bar or no data
                if (WidgetHelper.canRequestRefresh(id) && UtilsLib.isNetworkConnect(context)) {
                    // A refresh starts only if the helper allows one for this address id and the
                    // device is online; otherwise the dashes show with no spinner.
                    dataIsLoading = true;
                    requestRefresh(context, address);
                }
                rv.setTextViewText(R.id.tv_widget_date, formatDateHeader(context, TimeZone.getDefault().getID()));
                rv.setTextViewText(R.id.tv_summary, "--");
                rv.setTextViewText(R.id.tv_temp, "--");
                rv.setTextViewText(R.id.tv_temp_max, "--");
                rv.setTextViewText(R.id.tv_temp_min, "--");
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
            // The animated icon replaces the static one only for an update that itself started a
            // refresh.
            if (dataIsLoading) {
                rv.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                rv.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            }
            bindClickIntents(context, rv, widgetId, address);
        }
        // Pushes whichever view set rv now holds, the filled layout or the empty view; nothing on
        // the widget changes before this call.
        appWidgetManager.updateAppWidget(widgetId, rv);
    }
}
