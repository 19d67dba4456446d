/*
 * Renders the two-row transparent weather widget. updateWidgetById looks up the address saved for
 * the widget id through the inherited pager, binds cached weather into a RemoteViews built from
 * the layout chosen by row height, and pushes it with AppWidgetManager. With data it shows the
 * summary, humidity, UV index, moon phase, temperatures, local time, precipitation and wind, then
 * calls refreshIfStale. Without data it shows "--" in each field and the device clock, and may
 * request a refresh and show the refresh animation. Without an address the empty transparent view
 * is shown instead.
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

public class WidgetTransparentProvider_5x2 extends BaseWidgetProvider {

    @Override
    public Class getWidgetClass() {
        return WidgetTransparentProvider_5x2.class;
    }

    /**
     * The tests are evaluated top to bottom and the first match wins; if none matches, the plain
     * 5x2 layout is used.
     */
    @Override
    public int getLayoutId(Context context) {
        // Pick the layout variant that fits the device's row height
        return (isRowHeightFull(context)) ? R.layout.view_widget_transparent_5x2_note8 :
               (isRowHeightEnough(context)) ? R.layout.view_widget_transparent_5x2_s8 :
               (isRowHeightReduced(context)) ? R.layout.view_widget_transparent_5x2_hl :
               R.layout.view_widget_transparent_5x2;
    }

    @Override
    public void updateWidgetById(Context context, AppWidgetManager appWidgetManager, int widgetId) {
        // Created on the first update only, then reused for this provider instance.
        if (pager == null) pager = new AddressLoader();

        int index = WidgetHelper.getSavedAddressIndex(context, widgetId);
        // May be null, in which case the weather binding is skipped and the empty view is shown.
        Address address = pager.getAddress(context, index, widgetId);

        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), getLayoutId(context));
        // This alpha is lost if the empty view replaces remoteViews below.
        setBackgroundAlpha(context, remoteViews, widgetId, WidgetSettings.getBackgroundAlpha(context));

        if (address != null) {
            // Needed only when no weather is cached, to ask WidgetHelper whether a refresh is
            // allowed.
            String addressId = ApplicationModules.getAddressId(address);
            WeatherEntity locationValue = pager.getWeatherData(context, address);

            remoteViews.setTextViewText(R.id.tv_address_name, address.getFormatted_address());
            remoteViews.setTextViewText(R.id.tv_widget_date, formatDateHeader(context, TimeZone.getDefault().getID()));

            boolean isUpdating = false;

            if (locationValue != null) {
                // The offset shifts the clock to the address's time rather than the device's.
                int timeOffset = getTimeOffset(address, locationValue);

                // Overwrites the device-zone header written above with the location's time zone.
                remoteViews.setTextViewText(R.id.tv_widget_date, formatDateHeader(context, locationValue.getTimezone()));
                remoteViews.setTextViewText(R.id.tv_summary, WeatherUtils.getSummaryText(locationValue.getCurrently().getSummary(), context));
                // Humidity arrives as a fraction: 0.634 gives 63.4, rounded to 63, shown as "63%".
                remoteViews.setTextViewText(R.id.tv_humidity, String.valueOf(Math.round(locationValue.getCurrently().getHumidity() * 100.0)) + "%");
                remoteViews.setTextViewText(R.id.tv_uv_index, WeatherUtils.getUvIndexText(context, locationValue.getCurrently().getUvIndex()));
                remoteViews.setImageViewResource(R.id.iv_summary, getWeatherIcon(locationValue.getCurrently().getSummary(), locationValue.getCurrently().getIcon()));
                // The moon phase string of the first daily entry is parsed without a catch, so a
                // non-numeric value makes this method throw NumberFormatException.
                remoteViews.setImageViewResource(R.id.iv_moon_phases, WeatherUtils.getMoonPhaseIcon(Double.parseDouble(locationValue.getDaily().getData().get(0).getMoonPhase())));

                // Converted, then rounded: 71.6 becomes 22.0, shown as 22.
                if (tempUnit.equals("C")) {
                    remoteViews.setTextViewText(R.id.tv_temp, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(locationValue.getCurrently().getTemperature()))));
                    remoteViews.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(locationValue.getDaily().getData().get(0).getTemperatureMax()))));
                    remoteViews.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(locationValue.getDaily().getData().get(0).getTemperatureMin()))));
                } else {
                    // Stored values are shown unconverted, rounded to whole degrees: 71.6 shows as
                    // 72.
                    remoteViews.setTextViewText(R.id.tv_temp, String.valueOf(Math.round(Math.round(locationValue.getCurrently().getTemperature()))));
                    remoteViews.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(Math.round(locationValue.getDaily().getData().get(0).getTemperatureMax()))));
                    remoteViews.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(Math.round(locationValue.getDaily().getData().get(0).getTemperatureMin()))));
                }

                // Only "12h" gives 12-hour time plus an am/pm marker; every other value gives
                // 24-hour time with the marker cleared.
                if (timeFormat.equals("12h")) {
                    remoteViews.setTextViewText(R.id.tv_widget_hour, TimeFormatter.formatTime(timeOffset, "hh:mm"));
                    remoteViews.setTextViewText(R.id.tv_time_type, TimeFormatter.formatTime(timeOffset, "a"));
                } else {
                    remoteViews.setTextViewText(R.id.tv_widget_hour, TimeFormatter.formatTime(timeOffset, "HH:mm"));
                    remoteViews.setTextViewText(R.id.tv_time_type, "");
                }

                // The text takes the form "(type) N%": a probability of "0.456" gives 45.6, and
                // the int cast truncates it to 45.
                StringBuilder percent = new StringBuilder();
                percent.append("(");
                percent.append(WeatherUtils.getPrecipTypeText(context, locationValue.getCurrently().getPrecipType()));
                percent.append(")");
                try {
                    percent.append(" ");
                    // A null probability counts as "0"; a parse failure is caught below, and since
                    // the space is already appended the result is "(type) 0%".
                    percent.append((int) (Float.parseFloat(locationValue.getCurrently().getPrecipProbability() == null? "0" : locationValue.getCurrently().getPrecipProbability()) * 100));
                } catch (NumberFormatException e) {
                    percent.append("0");
                }
                percent.append("%");

                remoteViews.setTextViewText(R.id.tv_rain_probability, percent.toString());
                remoteViews.setTextViewText(R.id.tv_wind, formatWindSpeed(context, locationValue.getCurrently().getWindSpeed()));

                // The cached values stay on screen while refreshIfStale decides whether they need
                // reloading.
                refreshIfStale(context, address, locationValue);

            } else {
                // A refresh is requested only when WidgetHelper allows it for this address and the
                // device is online; otherwise the placeholders show without a spinner.
                if (WidgetHelper.canRequestRefresh(addressId) && UtilsLib.isNetworkConnect(context)) {
                    requestRefresh(context, address);
                    isUpdating = true;
                }

                // Without data, date and clock fall back to the device's current time.
                remoteViews.setTextViewText(R.id.tv_widget_date, UtilsLib.getDateTime(System.currentTimeMillis(), "EEEE, MMMM dd"));
                remoteViews.setTextViewText(R.id.tv_summary, "--");
                remoteViews.setTextViewText(R.id.tv_temp, "--");
                remoteViews.setTextViewText(R.id.tv_temp_max, "--");
                remoteViews.setTextViewText(R.id.tv_temp_min, "--");
                remoteViews.setTextViewText(R.id.tv_wind, "--");
                remoteViews.setTextViewText(R.id.tv_rain_probability, "--");
                remoteViews.setTextViewText(R.id.tv_humidity, "--");
                remoteViews.setTextViewText(R.id.tv_uv_index, "--");
                remoteViews.setImageViewResource(R.id.iv_summary, R.drawable.ic_cloudy_max);

                if (timeFormat.equals("12h")) {
                    remoteViews.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm"));
                    remoteViews.setTextViewText(R.id.tv_time_type, UtilsLib.getDateTime(System.currentTimeMillis(), "a"));
                } else {
                    remoteViews.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
                    remoteViews.setTextViewText(R.id.tv_time_type, "");
                }
            }

            // As in the single-row widget, only refreshWidgetViews runs here; bindAdapters is not
            // called for this size.
            refreshWidgetViews(context, widgetId);

            // The spinner replaces the refresh icon only when this call requested a refresh.
            if (isUpdating) {
                remoteViews.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                remoteViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            }

            // Click intents are bound only when an address exists, after every field is set.
            bindClickIntents(context, remoteViews, widgetId, address);

        } else {
            // Everything set above is dropped and a separately built empty view is pushed instead.
            remoteViews = buildTransparentEmptyView(context, widgetId);
        }

        // Each call ends with a single update for this widget id.
        appWidgetManager.updateAppWidget(widgetId, remoteViews);
    }

    @Override
    public int getRowCount() {
        return 2;
    }
}
