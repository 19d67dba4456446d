/*
 * Supplies the rows of one widget's daily forecast list, five days at a time, to the home-screen
 * collection adapter. loadHourlyItems resolves the widget's saved address, fetches the stored
 * weather for it, and copies a five-day window of the daily data into hourlyItems. getViewAt then
 * renders each row from that list in the current temperature unit. onCreate loads once, and each
 * onDataSetChanged reloads, first moving to the next page when WidgetHelper.dailyNextWidgetIds
 * holds this widget's id. pageIndex is the only state kept between reloads; it falls back to page
 * 0 once it runs past the data or when no data is found.
 */
package com.ralbevik.weatherapps2019.widgets.transparent;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.ralbevik.weatherapps2019.R;
import com.ralbevik.weatherapps2019.database.ApplicationModules;
import com.ralbevik.weatherapps2019.utils.WeatherUtils;
import com.ralbevik.weatherapps2019.models.location.Address;
import com.ralbevik.weatherapps2019.models.weather.DataDay;
import com.ralbevik.weatherapps2019.models.weather.WeatherEntity;
import com.ralbevik.weatherapps2019.widgets.AddressLoader;
import com.ralbevik.weatherapps2019.widgets.WidgetHelper;
import com.ralbevik.weatherapps2019.widgets.hourly.HourlyItem;
import com.utility.DebugLog;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class TransparentDailyViewsFactory implements RemoteViewsService.RemoteViewsFactory {

    private Context context;
    private RemoteViews itemViews;
    /**
     * Rows shown by getViewAt, filled by loadHourlyItems; entries are null when no weather or
     * address was available.
     */
    private volatile List<HourlyItem> hourlyItems = new ArrayList<>();
    private volatile int appWidgetId;
    private volatile String addressId = "";
    private volatile String addressName = "";
    private volatile String timeZoneId = TimeZone.getDefault().getID();
    private volatile String tempUnit = "C";
    private AddressLoader addressLoader;

    /**
     * Zero-based page of five days, kept for as long as this factory instance lives.
     */
    private int pageIndex = 0;

    public TransparentDailyViewsFactory(Context context, Intent intent) {
        this.context = context;
        // Falls back to 0 when the launching intent carries no widget id.
        appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
        addressId = WidgetHelper.getWidgetAddressId(this.context, appWidgetId);
        tempUnit = WeatherUtils.isFahrenheit(context) ? "F" : "C";
        addressLoader = new AddressLoader();
    }

    @Override
    public void onCreate() {
        DebugLog.loge("mAppWidgetId: " + appWidgetId);
        loadHourlyItems();
    }

    @Override
    public void onDataSetChanged() {
        // Re-read on each data change so that a unit switch shows on the next redraw without
        // recreating the factory.
        tempUnit = WeatherUtils.isFahrenheit(context) ? "F" : "C";
        // A pending entry for this widget advances the list to the next page of days
        if (WidgetHelper.dailyNextWidgetIds.contains(String.valueOf(appWidgetId))) {
            // Removing the id consumes the request, so later data changes stay on the current page
            // until the id is added again.
            WidgetHelper.dailyNextWidgetIds.remove(String.valueOf(appWidgetId));
            ++pageIndex;
        }
        loadHourlyItems();
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public int getCount() {
        // The list always reports five rows, whatever hourlyItems holds; a position past its end
        // gets the bare item layout with only the click extras set.
        return 5;
    }

    @Override
    public RemoteViews getViewAt(int position) {
        // A new RemoteViews is built on each call, and the last one built is also what
        // getLoadingView hands back.
        itemViews = new RemoteViews(context.getPackageName(), R.layout.widget_transparent_daily_item);
        if (position <= (hourlyItems.size() - 1)) {
            HourlyItem hourlyItem = hourlyItems.get(position);
            if (hourlyItem != null) {
                itemViews.setTextViewText(R.id.tv_day_item_widget_hourly, WeatherUtils.formatDate(hourlyItem.time, timeZoneId, "EEE"));
                itemViews.setImageViewResource(R.id.iv_summary_item_widget_hourly, WeatherUtils.getIconResource(hourlyItem.icon));
                if (tempUnit.equals("C")) {
                    // Stored temperatures are Fahrenheit, so the Celsius branch converts before
                    // rounding while the other branch only rounds.
                    itemViews.setTextViewText(R.id.tv_temp_max_item_widget_hourly, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(hourlyItem.tempMax))));
                    itemViews.setTextViewText(R.id.tv_temp_min_item_widget_hourly, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(hourlyItem.tempMin))));
                } else {
                    itemViews.setTextViewText(R.id.tv_temp_max_item_widget_hourly, String.valueOf(Math.round(hourlyItem.tempMax)));
                    itemViews.setTextViewText(R.id.tv_temp_min_item_widget_hourly, String.valueOf(Math.round(hourlyItem.tempMin)));
                }
            } else {
                // Null entries come from the no-data branch of loadHourlyItems and render as
                // dashes with no icon.
                itemViews.setTextViewText(R.id.tv_day_item_widget_hourly, "--");
                itemViews.setImageViewBitmap(R.id.iv_summary_item_widget_hourly, null);
                itemViews.setTextViewText(R.id.tv_temp_max_item_widget_hourly, "--");
                itemViews.setTextViewText(R.id.tv_temp_min_item_widget_hourly, "--");
            }
        }
        // These fill-in extras are merged into the list's click template, so a tap on any row
        // reports this widget's address name and id.
        Intent intent = new Intent();
        intent.putExtra("ADDRESS_NAME", addressName);
        intent.putExtra("ADDRESS_ID", addressId);
        itemViews.setOnClickFillInIntent(R.id.ll_item_widget_hourly, intent);
        return itemViews;
    }

    @Override
    public RemoteViews getLoadingView() {
        return itemViews;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public long getItemId(int index) {
        // Ids are plain positions, which hasStableIds declares stable across data changes.
        return index;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    private HourlyItem toHourlyItem(DataDay dataDay) {
        HourlyItem hourlyItem = new HourlyItem();
        hourlyItem.icon = dataDay.getIcon();
        // Multiplied by a long literal so the product is computed as a long; formatDate receives
        // this millisecond-scale value.
        hourlyItem.time = dataDay.getTime() * 1000L;
        hourlyItem.tempMin = dataDay.getTemperatureMin();
        hourlyItem.tempMax = dataDay.getTemperatureMax();
        return hourlyItem;
    }

    private void loadHourlyItems() {
        int savedAddressIndex = WidgetHelper.getSavedAddressIndex(context, appWidgetId);
        Address address = addressLoader.getAddress(context, savedAddressIndex, appWidgetId);
        // The stored weather is looked up by the id derived from the address; the null check below
        // covers either one being absent.
        WeatherEntity weatherEntity = ApplicationModules.getInstants().getWeatherData(context, ApplicationModules.getAddressId(address));
        // Clearing and then adding refills the same list object instead of assigning a new one.
        hourlyItems.clear();
        List<HourlyItem> items = new ArrayList<>();
        if (weatherEntity != null && address != null) {
            timeZoneId = weatherEntity.getTimezone();
            addressName = address.getFormatted_address();
            // Wraps to page 0 when the page would start at or past the last day: with 8 days, page
            // 1 starts at 5 and is kept, page 2 starts at 10 and wraps; with exactly 5 days, page
            // 1 starts at 5 and wraps.
            if ((pageIndex - 1) * 5 >= weatherEntity.getDaily().getData().size() || pageIndex * 5 >= weatherEntity.getDaily().getData().size()) {
                pageIndex = 0;
            }
            int cursorStart = pageIndex * 5;
            int cursorEnd = (pageIndex + 1) * 5;
            // Shift the window back so the last page still ends at the final day
            if (cursorEnd > weatherEntity.getDaily().getData().size()) {
                int i = cursorEnd - weatherEntity.getDaily().getData().size();
                cursorStart -= i;
            }
            // With 8 days on page 1: end 10, start shifts by 2 to 3, and days 3..7 are added.
            for (int index = cursorStart; index < cursorEnd; ++index) {
                if (index < weatherEntity.getDaily().getData().size()) {
                    items.add(toHourlyItem(weatherEntity.getDaily().getData().get(index)));
                }
            }
        } else {
            // Without data the page is reset and null placeholders fill the list, so getViewAt
            // shows dashes.
            pageIndex = 0;
            for (int i = 0; i <= 5; ++i) {
                items.add(null);
            }
        }
        hourlyItems.addAll(items);
    }
}
