/*
 * Feeds a widget's hourly list with at most five hours of cached forecast at a time. The factory
 * keeps the page number between updates. onDataSetChanged advances it when the widget id was
 * queued in WidgetHelper.hourlyNextWidgetIds. loadHours then reloads the widget's saved address
 * and weather, slices the current page, and wraps to the first page when it runs past the end.
 * getViewAt formats each row with the place's time zone and the chosen units.
 */
package com.ralbevik.weatherapps2019.widgets.hourly;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.ralbevik.weatherapps2019.R;
import com.ralbevik.weatherapps2019.models.location.Address;
import com.ralbevik.weatherapps2019.models.weather.DataHour;
import com.ralbevik.weatherapps2019.models.weather.WeatherEntity;
import com.ralbevik.weatherapps2019.utils.WeatherUtils;
import com.ralbevik.weatherapps2019.widgets.AddressLoader;
import com.ralbevik.weatherapps2019.widgets.WidgetHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Supplies the rows of the hourly forecast list: five hours per page, paged by the widget's
 * next-page requests (WidgetHelper.hourlyNextWidgetIds).
 */
public class HourlyViewsFactory implements RemoteViewsService.RemoteViewsFactory {

    private static final int PAGE_SIZE = 5;

    private Context context;
    private int appWidgetId;
    private int pageIndex = 0;
    private String timeZoneId = "";
    private List<DataHour> hours = new ArrayList<>();
    private AddressLoader addressLoader = new AddressLoader();

    public HourlyViewsFactory(Context context, Intent intent) {
        this.context = context;
        // If the extra is missing, the id defaults to 0, and that id then keys the saved address
        // index and the next-page request.
        appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
    }

    @Override
    public void onCreate() {
        loadHours();
    }

    @Override
    public void onDataSetChanged() {
        // remove returns true only when the id was queued, and it consumes the request, so each
        // queued request advances exactly one page.
        if (WidgetHelper.hourlyNextWidgetIds.remove(String.valueOf(appWidgetId))) {
            ++pageIndex;
        }
        loadHours();
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public int getCount() {
        return hours.size();
    }

    @Override
    public RemoteViews getViewAt(int position) {
        RemoteViews itemViews = new RemoteViews(context.getPackageName(), R.layout.widget_transparent_hourly_item);
        DataHour hour = hours.get(position);
        String pattern = WeatherUtils.is12HourFormat(context) ? "h a" : "HH:mm";
        // Hour times are stored in seconds, hence the multiplication by 1000; timeZoneId comes
        // from the most recent load.
        itemViews.setTextViewText(R.id.tv_hour_item_widget_hour, WeatherUtils.formatDate(hour.getTime() * 1000L, timeZoneId, pattern));
        itemViews.setImageViewResource(R.id.iv_summary_item_widget_hour, WeatherUtils.getIconResource(hour.getIcon()));
        // Stored temperatures are in Fahrenheit and are converted only when Celsius is the chosen
        // unit.
        double temperature = WeatherUtils.isFahrenheit(context) ? hour.getTemperature() : WeatherUtils.fahrenheitToCelsius(hour.getTemperature());
        itemViews.setTextViewText(R.id.tv_temp_item_widget_hour, String.valueOf(Math.round(temperature)));
        // Any row asks for the next page (the list's click template).
        itemViews.setOnClickFillInIntent(R.id.ll_item_widget_hour, new Intent());
        return itemViews;
    }

    @Override
    public RemoteViews getLoadingView() {
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public long getItemId(int index) {
        return index;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    private void loadHours() {
        // getAddress wraps the saved index around the address list and also saves the chosen
        // address id for this widget.
        Address address = addressLoader.getAddress(context, WidgetHelper.getSavedAddressIndex(context, appWidgetId), appWidgetId);
        WeatherEntity weatherEntity = address == null ? null : addressLoader.getWeatherData(context, address);
        // The list is cleared first, so a missing address or missing weather gives an empty widget
        // list instead of stale rows; the page is also reset, so the next data starts on the first
        // page.
        hours = new ArrayList<>();
        if (weatherEntity == null) {
            pageIndex = 0;
            return;
        }
        timeZoneId = weatherEntity.getTimezone();
        List<DataHour> data = weatherEntity.getHourly().getData();
        // Wraps back to the first page after the last one.
        if (pageIndex * PAGE_SIZE >= data.size()) {
            pageIndex = 0;
        }
        // With 12 hours, page 0 shows 0 to 4, page 1 shows 5 to 9, and page 2 shows 10 and 11.
        // Page 3 gives 15 >= 12, so it wraps to page 0. Empty data always lands on page 0 with no
        // rows. The slice is copied so the rows do not depend on the entity's list.
        hours = new ArrayList<>(data.subList(pageIndex * PAGE_SIZE, Math.min(data.size(), (pageIndex + 1) * PAGE_SIZE)));
    }
}
