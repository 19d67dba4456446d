/*
 * Hands the widget host a TransparentDailyViewsFactory, built from this service and the request
 * intent, each time a factory is asked for.
 */
package com.ralbevik.weatherapps2019.widgets.transparent;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class WidgetTransparentDailyService extends RemoteViewsService {
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new TransparentDailyViewsFactory(this, intent);
    }
}
