/*
 * Renders the four-row transparent weather widget for one widget id. updateWidgetById reads the
 * address saved for that id and loads its cached weather through the inherited pager. It fills a
 * RemoteViews built from the height-matched layout and hands it to AppWidgetManager. With weather
 * data it shows current conditions, daily max/min and moon phase from the first daily entry, the
 * local time at the address and a precipitation line, then lets refreshIfStale decide on a reload.
 * Without data it shows "--" placeholders with the device clock and may start a refresh; with no
 * address the empty transparent view is shown.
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

public class WidgetTransparentProvider_4x4 extends BaseWidgetProvider {

    @Override
    public Class getWidgetClass() {
        return WidgetTransparentProvider_4x4.class;
    }

    /**
     * The checks run in order, so the first test that passes wins: a device passing both
     * isRowHeightFull and isRowHeightEnough gets the note8 layout.
     */
    @Override
    public int getLayoutId(Context context) {
        // Pick the layout variant that fits the device's row height
        return (isRowHeightFull(context)) ? R.layout.view_widget_transparent_4x4_note8 :
                                            (isRowHeightEnough(context)) ? R.layout.view_widget_transparent_4x4_s8 :
                                            (isRowHeightReduced(context)) ? R.layout.view_widget_transparent_4x4_hl :
                R.layout.view_widget_transparent_4x4;
    }

    @Override
    public void updateWidgetById(Context context, AppWidgetManager appWidgetManager, int widgetId) {
        // The pager is created on the first update and reused by later updates of this provider
        // instance.
        if (pager == null) pager = new AddressLoader();

        // The saved index picks which stored address this widget id shows; getAddress may return
        // null, and that case leads to the empty view at the end.
        int index = WidgetHelper.getSavedAddressIndex(context, widgetId);
        Address address = pager.getAddress(context, index, widgetId);

        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), getLayoutId(context));
        // Alpha is set on this RemoteViews only; when the address is null the object is replaced
        // below and this setting is not carried over.
        setBackgroundAlpha(context, remoteViews, widgetId, WidgetSettings.getBackgroundAlpha(context));

        if (address != null) {
            // The id is used only to ask WidgetHelper whether a refresh may be requested when no
            // weather is cached.
            String addressId = ApplicationModules.getAddressId(address);
            WeatherEntity locationValue = pager.getWeatherData(context, address);

            remoteViews.setTextViewText(R.id.tv_address_name, address.getFormatted_address());
            remoteViews.setTextViewText(R.id.tv_widget_date, formatDateHeader(context, TimeZone.getDefault().getID()));

            boolean isUpdating = false;

            if (locationValue != null) {
                // The offset feeds TimeFormatter so the clock shows the time at the address rather
                // than on the device.
                int timeOffset = getTimeOffset(address, locationValue);

                // With data, the header uses the location's own time zone, replacing the
                // device-zone header set above.
                remoteViews.setTextViewText(R.id.tv_widget_date, formatDateHeader(context, locationValue.getTimezone()));
                remoteViews.setTextViewText(R.id.tv_summary, WeatherUtils.getSummaryText(locationValue.getCurrently().getSummary(), context));
                // Humidity is stored as a fraction: 0.634 times 100 is 63.4, rounded to 63 and
                // shown as "63%".
                remoteViews.setTextViewText(R.id.tv_humidity, String.valueOf(Math.round(locationValue.getCurrently().getHumidity() * 100.0)) + "%");
                remoteViews.setTextViewText(R.id.tv_uv_index, WeatherUtils.getUvIndexText(context, locationValue.getCurrently().getUvIndex()));
                remoteViews.setImageViewResource(R.id.iv_summary, getWeatherIcon(locationValue.getCurrently().getSummary(), locationValue.getCurrently().getIcon()));
                // The moon phase is a string on the first daily entry and is parsed here outside
                // any try, so a non-numeric value propagates a NumberFormatException to the
                // caller.
                remoteViews.setImageViewResource(R.id.iv_moon_phases, WeatherUtils.getMoonPhaseIcon(Double.parseDouble(locationValue.getDaily().getData().get(0).getMoonPhase())));

                // Stored temperatures are converted only for "C"; they are rounded after
                // conversion, so 71.6 becomes 22.0, shown as 22.
                if (tempUnit.equals("C")) {
                    remoteViews.setTextViewText(R.id.tv_temp, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(locationValue.getCurrently().getTemperature()))));
                    remoteViews.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(locationValue.getDaily().getData().get(0).getTemperatureMax()))));
                    remoteViews.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(locationValue.getDaily().getData().get(0).getTemperatureMin()))));
                } else {
                    // Stored values are shown as they are, rounded to the nearest whole degree:
                    // 71.6 shows as 72.
                    remoteViews.setTextViewText(R.id.tv_temp, String.valueOf(Math.round(Math.round(locationValue.getCurrently().getTemperature()))));
                    remoteViews.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(Math.round(locationValue.getDaily().getData().get(0).getTemperatureMax()))));
                    remoteViews.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(Math.round(locationValue.getDaily().getData().get(0).getTemperatureMin()))));
                }

                // Any value other than "12h" selects 24-hour display, and the am/pm field is then
                // cleared.
                if (timeFormat.equals("12h")) {
                    remoteViews.setTextViewText(R.id.tv_widget_hour, TimeFormatter.formatTime(timeOffset, "hh:mm"));
                    remoteViews.setTextViewText(R.id.tv_time_type, TimeFormatter.formatTime(timeOffset, "a"));
                } else {
                    remoteViews.setTextViewText(R.id.tv_widget_hour, TimeFormatter.formatTime(timeOffset, "HH:mm"));
                    remoteViews.setTextViewText(R.id.tv_time_type, "");
                }

                // Builds text such as "(type) 45%": the probability is a fraction string, 0.456
                // times 100 is 45.6, and the int cast truncates it to 45.
                StringBuilder percent = new StringBuilder();
                percent.append("(");
                percent.append(WeatherUtils.getPrecipTypeText(context, locationValue.getCurrently().getPrecipType()));
                percent.append(")");
                try {
                    percent.append(" ");
                    // A null probability is read as "0"; an unparsable one is caught below, and
                    // because the space was already appended the text still reads "(type) 0%".
                    percent.append((int) (Float.parseFloat(locationValue.getCurrently().getPrecipProbability() == null? "0" : locationValue.getCurrently().getPrecipProbability()) * 100));
                } catch (NumberFormatException e) {
                    percent.append("0");
                }
                percent.append("%");

                remoteViews.setTextViewText(R.id.tv_rain_probability, percent.toString());
                remoteViews.setTextViewText(R.id.tv_wind, formatWindSpeed(context, locationValue.getCurrently().getWindSpeed()));

                // The cached values are shown first, and refreshIfStale then decides whether to
                // reload; this view is still pushed below with the current values.
                refreshIfStale(context, address, locationValue);

            } else {
                // A refresh starts only when WidgetHelper allows one for this address and the
                // device is online; otherwise the placeholders stay and no spinner is shown.
                if (WidgetHelper.canRequestRefresh(addressId) && UtilsLib.isNetworkConnect(context)) {
                    requestRefresh(context, address);
                    isUpdating = true;
                }

                // Without data no location zone is known, so the date and clock come from the
                // device's current time.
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

            // These run on every update that has an address, with or without data, before the
            // refresh indicator and click intents are set.
            bindAdapters(context, remoteViews, widgetId);
            WeatherUtils.notifyWidgetDataChanged(context, widgetId);
            refreshWidgetViews(context, widgetId);

            // isUpdating is true only when the no-data branch requested a refresh, so only then is
            // the static refresh icon swapped for the animated one.
            if (isUpdating) {
                remoteViews.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                remoteViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            }

            bindClickIntents(context, remoteViews, widgetId, address);

        } else {
            // With no address the layout built above is dropped and a separately built empty view
            // is pushed instead.
            remoteViews = buildTransparentEmptyView(context, widgetId);
        }

        // Every path ends here, so the widget is redrawn once per call with whichever view was
        // built.
        appWidgetManager.updateAppWidget(widgetId, remoteViews);
    }

    @Override
    public int getRowCount() {
        // Reported to the base class as this widget's row count.
        return 4;
    }
}
