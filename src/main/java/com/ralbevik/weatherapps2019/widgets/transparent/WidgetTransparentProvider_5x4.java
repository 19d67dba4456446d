/*
 * Renders the 5x4 transparent widget for a single widget id and pushes it to the home screen.
 * updateWidgetById finds the address saved for the widget, reads its stored weather through the
 * pager inherited from BaseWidgetProvider, and fills the header with current conditions, today's
 * range, local clock, rain chance, wind, humidity and UV. If the weather is missing, it fills
 * every field with dashes and, when allowed and online, asks for a refresh and shows the animated
 * refresh icon. The daily list is bound through adapters before AppWidgetManager receives the
 * finished views.
 */
package com.ralbevik.weatherapps2019.widgets.transparent;

import android.app.Dialog;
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

public class WidgetTransparentProvider_5x4 extends BaseWidgetProvider {

    @Override
    public Class getWidgetClass() {
        return WidgetTransparentProvider_5x4.class;
    }

    @Override
    public int getRowCount() {
        // Four rows is the size this provider reports to its base class.
        return 4;
    }

    @Override
    public int getLayoutId(Context context) {
        // Checks run in the order full, enough, reduced, and the first that holds picks its
        // layout; otherwise the plain 5x4 layout applies.
        return isRowHeightFull(context) ?
                R.layout.view_widget_transparent_5x4_note8 :
                isRowHeightEnough(context) ?
                        R.layout.view_widget_transparent_5x4_s8 :
                        isRowHeightReduced(context)?
                                R.layout.view_widget_transparent_5x4_hl :
                                R.layout.view_widget_transparent_5x4;
    }

    @Override
    public void updateWidgetById(Context context, AppWidgetManager appWidgetManager, int widgetId) {
        // The inherited pager is built lazily on the first update and shared by later ones.
        if (pager == null) {
            pager = new AddressLoader();
        }
        int savedAddressIndex = WidgetHelper.getSavedAddressIndex(context, widgetId);
        // A null address means nothing is saved for this widget, which leads to the empty view
        // below.
        Address address = pager.getAddress(context, savedAddressIndex, widgetId);
        RemoteViews widgetView = new RemoteViews(context.getPackageName(), getLayoutId(context));

        setBackgroundAlpha(context, widgetView, widgetId, WidgetSettings.getBackgroundAlpha(context));
        // The empty view replaces widgetView entirely, so nothing else set on it in this branch is
        // shown.
        if (address == null) {
            widgetView = buildTransparentEmptyView(context, widgetId);
        } else {

            String addressId = ApplicationModules.getAddressId(address);
            WeatherEntity weatherEntity = pager.getWeatherData(context, address);
            boolean isRefreshAnimation = false;

            widgetView.setTextViewText(R.id.tv_address_name, address.getFormatted_address());
            // Default-zone header first; it is overwritten with the forecast zone when weather
            // data is present.
            widgetView.setTextViewText(R.id.tv_widget_date, formatDateHeader(context, TimeZone.getDefault().getID()));

            if (weatherEntity != null) {
                // The offset shifts the displayed clock to the location's local time.
                int timeOffset = getTimeOffset(address, weatherEntity);

                widgetView.setTextViewText(R.id.tv_widget_date, formatDateHeader(context, weatherEntity.getTimezone()));
                widgetView.setTextViewText(R.id.tv_summary, WeatherUtils.getSummaryText(weatherEntity.getCurrently().getSummary(), context));
                // The humidity fraction is scaled and rounded: 0.875 gives 87.5, which rounds to
                // 88 and is shown as "88%".
                widgetView.setTextViewText(R.id.tv_humidity, String.valueOf(Math.round(weatherEntity.getCurrently().getHumidity() * 100.0d)) + "%");
                widgetView.setTextViewText(R.id.tv_uv_index, WeatherUtils.getUvIndexText(context, weatherEntity.getCurrently().getUvIndex()));
                widgetView.setImageViewResource(R.id.iv_summary, getWeatherIcon(weatherEntity.getCurrently().getSummary(), weatherEntity.getCurrently().getIcon()));
                // Reads day 0 of the daily data, which must exist; the moon phase arrives as a
                // string and is parsed to a double before the icon lookup.
                widgetView.setImageViewResource(R.id.iv_moon_phases, WeatherUtils.getMoonPhaseIcon(Double.parseDouble(weatherEntity.getDaily().getData().get(0).getMoonPhase())));
                if (tempUnit.equals("C")) {
                    // Source values are Fahrenheit; rounding happens after conversion,
                    // e.g. 50.4 → 10.2 → 10.
                    widgetView.setTextViewText(R.id.tv_temp, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(weatherEntity.getCurrently().getTemperature()))));
                    widgetView.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(weatherEntity.getDaily().getData().get(0).getTemperatureMax()))));
                    widgetView.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(weatherEntity.getDaily().getData().get(0).getTemperatureMin()))));
                } else {
                    widgetView.setTextViewText(R.id.tv_temp, String.valueOf(Math.round(Math.round(weatherEntity.getCurrently().getTemperature()))));
                    widgetView.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMax()))));
                    widgetView.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMin()))));
                }

                // The 12-hour format splits the time and the am/pm marker into two views; the
                // 24-hour format leaves the marker view empty.
                if (timeFormat.equals("12h")) {
                    widgetView.setTextViewText(R.id.tv_widget_hour, TimeFormatter.formatTime(timeOffset, "hh:mm"));
                    widgetView.setTextViewText(R.id.tv_time_type, TimeFormatter.formatTime(timeOffset, "a"));
                } else {
                    widgetView.setTextViewText(R.id.tv_widget_hour, TimeFormatter.formatTime(timeOffset, "HH:mm"));
                    widgetView.setTextViewText(R.id.tv_time_type, "");
                }

                // The result looks like "(type) N%", combining the precipitation type text with a
                // whole-number percentage.
                StringBuilder rain = new StringBuilder();
                rain.append("(");
                rain.append(WeatherUtils.getPrecipTypeText(context, weatherEntity.getCurrently().getPrecipType()));
                rain.append(")");
                try {
                    rain.append(" ");
                    // Null is treated as "0"; the cast to int drops the fraction, so "0.999"
                    // becomes 99, not 100.
                    float rainProbability = Float.parseFloat(weatherEntity.getCurrently().getPrecipProbability() == null ? "0" : weatherEntity.getCurrently().getPrecipProbability());
                    rain.append((int) (rainProbability * 100f));
                } catch (NumberFormatException ex) {
                    // The space was already appended inside the try.
                    rain.append("0");
                }
                rain.append("%");

                widgetView.setTextViewText(R.id.tv_rain_probability, rain.toString());
                widgetView.setTextViewText(R.id.tv_wind, formatWindSpeed(context, weatherEntity.getCurrently().getWindSpeed()));

                // After showing the stored values, refreshIfStale decides whether to fetch newer
                // data for this address.
                refreshIfStale(context, address, weatherEntity);
            } else {
                // Both conditions must hold before a refresh starts, and only a started refresh
                // switches on the animation flag.
                if (WidgetHelper.canRequestRefresh(addressId) && UtilsLib.isNetworkConnect(context)) {
                    requestRefresh(context, address);
                    isRefreshAnimation = true;
                }
                // With no forecast timezone available, the date and clock fall back to the
                // device's current time.
                widgetView.setTextViewText(R.id.tv_widget_date, UtilsLib.getDateTime(System.currentTimeMillis(), "EEEE, MMMM dd"));
                widgetView.setTextViewText(R.id.tv_summary, "--");
                widgetView.setTextViewText(R.id.tv_temp, "--");
                widgetView.setTextViewText(R.id.tv_temp_max,"--");
                widgetView.setTextViewText(R.id.tv_temp_min, "--");
                widgetView.setTextViewText(R.id.tv_wind, "--");
                widgetView.setTextViewText(R.id.tv_rain_probability, "--");
                widgetView.setTextViewText(R.id.tv_humidity, "--");
                widgetView.setTextViewText(R.id.tv_uv_index, "--");
                // Fixed icon used while no weather is stored.
                widgetView.setImageViewResource(R.id.iv_summary, R.drawable.ic_cloudy_max);
                if (timeFormat.equals("12h")) {
                    widgetView.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm"));
                    widgetView.setTextViewText(R.id.tv_time_type, UtilsLib.getDateTime(System.currentTimeMillis(), "a"));
                } else {
                    widgetView.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
                    widgetView.setTextViewText(R.id.tv_time_type, "");
                }
            }
            // The list adapters are bound here so the daily rows reload along with this update.
            bindAdapters(context, widgetView, widgetId);
            WeatherUtils.notifyWidgetDataChanged(context, widgetId);
            WeatherUtils.notifyWidgetDataChanged(context, widgetId);

            new Dialog(context);
            refreshWidgetViews(context, widgetId);
            // Set after the list refresh but before updateAppWidget, so the spinning icon replaces
            // the static one in this same push.
            if (isRefreshAnimation) {
                widgetView.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                widgetView.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            }
            // Clicks are bound with the shown address so they open that location.
            bindClickIntents(context, widgetView, widgetId, address);
        }
        // Pushes whichever view was built, the filled one or the empty one.
        appWidgetManager.updateAppWidget(widgetId, widgetView);
    }
}
