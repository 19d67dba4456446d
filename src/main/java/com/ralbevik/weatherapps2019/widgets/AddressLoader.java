package com.ralbevik.weatherapps2019.widgets;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.ralbevik.weatherapps2019.database.ApplicationModules;
import com.ralbevik.weatherapps2019.models.location.Address;
import com.ralbevik.weatherapps2019.models.weather.WeatherEntity;

import java.util.List;

/**
 * Finds the address a widget shows and its cached weather, and steps a widget to the next or
 * previous address.
 */
public class AddressLoader {

    /**
     * The address at the index (wrapped around the list), saved as the widget's address; null when
     * there is none.
     */
    public Address getAddress(Context context, int index, int appWidgetId) {
        List<Address> addresses = ApplicationModules.getAddressList(context);
        if (addresses.isEmpty()) {
            return null;
        }
        // Java's % keeps the sign of the left operand, so it is applied twice to stay in range.
        // With 3 addresses, -1 gives (-1 + 3) % 3 = 2, the last address, and 7 gives (1 + 3) % 3 =
        // 1.
        Address address = addresses.get((index % addresses.size() + addresses.size()) % addresses.size());
        // Every lookup saves the resolved address id, so the widget's stored id always follows the
        // index it last showed.
        WidgetHelper.setWidgetAddressId(context, appWidgetId, ApplicationModules.getAddressId(address));
        return address;
    }

    public WeatherEntity getWeatherData(Context context, Address address) {
        return ApplicationModules.getInstants().getWeatherData(context, ApplicationModules.getAddressId(address));
    }

    public void showNext(Context context, int appWidgetId, Class widgetClass) {
        step(context, appWidgetId, widgetClass, 1);
    }

    public void showPrevious(Context context, int appWidgetId, Class widgetClass) {
        step(context, appWidgetId, widgetClass, -1);
    }

    private void step(Context context, int appWidgetId, Class widgetClass, int offset) {
        // With no addresses the saved index is left as it is, but the widget is still asked to
        // redraw.
        int count = ApplicationModules.getAddressList(context).size();
        if (count > 0) {
            // Adding count lets a step back from 0 wrap to the end: with 3 addresses, (0 - 1 + 3)
            // % 3 = 2.
            int index = (WidgetHelper.getSavedAddressIndex(context, appWidgetId) + offset + count) % count;
            WidgetHelper.setSavedAddressIndex(context, appWidgetId, index);
        }
        // The widget's provider redraws it. The data keeps the update to that provider alone on
        // hosts that also hand an explicit broadcast to every receiver whose filter has its action.
        Intent intent = new Intent(context, widgetClass);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        intent.setData(Uri.fromParts("widget", String.valueOf(appWidgetId), null));
        // Only this widget's id is listed, so other instances of the provider are not redrawn.
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{appWidgetId});
        context.sendBroadcast(intent);
    }
}
