package com.ralbevik.weatherapps2019.widgets.hourly;

import android.content.Intent;
import android.widget.RemoteViewsService;

/**
 * Supplies the rows of the large widgets' hourly collection, one factory per bound intent.
 */
public class WidgetHourlyService extends RemoteViewsService {
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        // Each factory reads its widget id from this intent. An intent without one gives widget 0.
        return new HourlyViewsFactory(this, intent);
    }
}
