/*
 * Renders the single-row transparent weather widget. updateWidgetById resolves the address saved
 * for the widget id through the inherited pager, fills a RemoteViews from the height-matched
 * layout and pushes it with AppWidgetManager. With cached weather it shows the summary text and
 * icon, the current temperature, the first daily entry's max and min and the time at the location,
 * then calls refreshIfStale. Without weather it shows "--" placeholders and the device clock, and
 * may request a refresh and show the refresh animation. A missing address swaps in the empty
 * transparent view.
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

public class WidgetTransparentProvider_5x1 extends BaseWidgetProvider {

    @Override
    public Class getWidgetClass() {
        return WidgetTransparentProvider_5x1.class;
    }

    /**
     * The first height test that passes decides the layout; when none passes, the plain 5x1 layout
     * is used.
     */
    @Override
    public int getLayoutId(Context context) {
        // Pick the layout variant that fits the device's row height
        return (isRowHeightFull(context)) ? R.layout.view_widget_transparent_5x1_note8 :
               (isRowHeightEnough(context)) ? R.layout.view_widget_transparent_5x1_s8 :
               (isRowHeightReduced(context)) ? R.layout.view_widget_transparent_5x1_hl :
               R.layout.view_widget_transparent_5x1;
    }

    @Override
    public void updateWidgetById(Context context, AppWidgetManager appWidgetManager, int widgetId) {
        // The pager is built once, on the first update, and kept for later calls.
        if (pager == null) pager = new AddressLoader();

        int index = WidgetHelper.getSavedAddressIndex(context, widgetId);
        // A null address here sends the update to the empty view at the end, skipping all weather
        // binding.
        Address address = pager.getAddress(context, index, widgetId);

        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), getLayoutId(context));
        // Alpha applies to this RemoteViews only and is lost if the empty view replaces it.
        setBackgroundAlpha(context, remoteViews, widgetId, WidgetSettings.getBackgroundAlpha(context));

        if (address != null) {
            // Used only in the no-data branch, to ask whether a refresh may be requested for this
            // address.
            String addressId = ApplicationModules.getAddressId(address);
            WeatherEntity locationValue = pager.getWeatherData(context, address);

            remoteViews.setTextViewText(R.id.tv_address_name, address.getFormatted_address());
            remoteViews.setTextViewText(R.id.tv_widget_date, formatDateHeader(context, TimeZone.getDefault().getID()));

            boolean isUpdating = false;

            if (locationValue != null) {
                // This offset lets the clock show the time at the address instead of on the
                // device.
                int timeOffset = getTimeOffset(address, locationValue);

                // Replaces the device-zone header set above with one in the location's time zone.
                remoteViews.setTextViewText(R.id.tv_widget_date, formatDateHeader(context, locationValue.getTimezone()));
                remoteViews.setTextViewText(R.id.tv_summary, WeatherUtils.getSummaryText(locationValue.getCurrently().getSummary(), context));
                // The icon is chosen from both the summary and the icon field of the current
                // conditions.
                remoteViews.setImageViewResource(R.id.iv_summary, getWeatherIcon(locationValue.getCurrently().getSummary(), locationValue.getCurrently().getIcon()));

                // Values are rounded after conversion to Celsius, so 71.6 becomes 22.0, shown
                // as 22.
                if (tempUnit.equals("C")) {
                    remoteViews.setTextViewText(R.id.tv_temp, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(locationValue.getCurrently().getTemperature()))));
                    remoteViews.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(locationValue.getDaily().getData().get(0).getTemperatureMax()))));
                    remoteViews.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(locationValue.getDaily().getData().get(0).getTemperatureMin()))));
                } else {
                    // Stored values pass through unconverted and are rounded to whole degrees:
                    // 71.6 shows as 72.
                    remoteViews.setTextViewText(R.id.tv_temp, String.valueOf(Math.round(Math.round(locationValue.getCurrently().getTemperature()))));
                    remoteViews.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(Math.round(locationValue.getDaily().getData().get(0).getTemperatureMax()))));
                    remoteViews.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(Math.round(locationValue.getDaily().getData().get(0).getTemperatureMin()))));
                }

                // Only the exact string "12h" gives 12-hour time with an am/pm marker; anything
                // else gives 24-hour time with the marker blanked.
                if (timeFormat.equals("12h")) {
                    remoteViews.setTextViewText(R.id.tv_widget_hour, TimeFormatter.formatTime(timeOffset, "hh:mm"));
                    remoteViews.setTextViewText(R.id.tv_time_type, TimeFormatter.formatTime(timeOffset, "a"));
                } else {
                    remoteViews.setTextViewText(R.id.tv_widget_hour, TimeFormatter.formatTime(timeOffset, "HH:mm"));
                    remoteViews.setTextViewText(R.id.tv_time_type, "");
                }

                // Cached values are displayed as they are, and refreshIfStale decides separately
                // whether to reload them.
                refreshIfStale(context, address, locationValue);

            } else {
                // A refresh is requested only when WidgetHelper permits it for this address and a
                // network is connected; otherwise no spinner is shown.
                if (WidgetHelper.canRequestRefresh(addressId) && UtilsLib.isNetworkConnect(context)) {
                    requestRefresh(context, address);
                    isUpdating = true;
                }

                // With no data the date comes from the device clock, since no location time zone
                // is known.
                remoteViews.setTextViewText(R.id.tv_widget_date, UtilsLib.getDateTime(System.currentTimeMillis(), "EEEE, MMMM dd"));
                remoteViews.setTextViewText(R.id.tv_summary, "--");
                remoteViews.setTextViewText(R.id.tv_temp, "--");
                remoteViews.setTextViewText(R.id.tv_temp_max, "--");
                remoteViews.setTextViewText(R.id.tv_temp_min, "--");
                remoteViews.setImageViewResource(R.id.iv_summary, R.drawable.ic_cloudy_max);

                if (timeFormat.equals("12h")) {
                    remoteViews.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm"));
                    remoteViews.setTextViewText(R.id.tv_time_type, UtilsLib.getDateTime(System.currentTimeMillis(), "a"));
                } else {
                    remoteViews.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
                    remoteViews.setTextViewText(R.id.tv_time_type, "");
                }
            }

            // For this size only refreshWidgetViews runs here, without the bindAdapters and notify
            // calls of the four-row widget.
            refreshWidgetViews(context, widgetId);

            // The animation replaces the refresh icon only when this call itself requested a
            // refresh.
            if (isUpdating) {
                remoteViews.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                remoteViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            }

            // Click intents are attached only when an address exists, after all content is set.
            bindClickIntents(context, remoteViews, widgetId, address);

        } else {
            // Everything set on remoteViews above is dropped in favour of the separately built
            // empty view.
            remoteViews = buildTransparentEmptyView(context, widgetId);
        }

        // Each path ends in exactly one update for this widget id.
        appWidgetManager.updateAppWidget(widgetId, remoteViews);
    }

    @Override
    public int getRowCount() {
        return 1;
    }
}
