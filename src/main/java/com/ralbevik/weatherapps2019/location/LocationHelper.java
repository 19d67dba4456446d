package com.ralbevik.weatherapps2019.location;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.ralbevik.weatherapps2019.AppConfig;
import com.ralbevik.weatherapps2019.BaseApplication;
import com.ralbevik.weatherapps2019.R;

/**
 * Looks the device's location up by its IP address (AppConfig.IP_LOCATION_URL).
 */
public class LocationHelper {
    private final LocationListener listener;
    /**
     * True from the start of a lookup until either callback runs, so callers can avoid starting a
     * second lookup.
     */
    private boolean requesting;

    public LocationHelper(LocationListener listener) {
        this.listener = listener;
    }

    public boolean isRequesting() {
        return requesting;
    }

    /**
     * The reply's text goes to onLocationSuccess (the listener tells a location from anything
     * else); a failed request goes to onLocationError.
     */
    public void requestLocationByIp(Context context) {
        requesting = true;
        // The message is read up front, so the error callback does not need the context.
        String notFound = context.getString(R.string.lbl_location_not_found);
        BaseApplication.getInstance().getRequestQueue().add(new StringRequest(Request.Method.GET, AppConfig.IP_LOCATION_URL,
                response -> {
                    requesting = false;
                    // The raw reply text is passed on as is. The third argument is null because no
                    // weather comes with an IP lookup.
                    listener.onLocationSuccess(LocationRequestType.CURRENT_LOCATION_IP, response, null);
                },
                error -> {
                    requesting = false;
                    // Every failure reports location id 0 and the same not-found message.
                    listener.onLocationError(LocationRequestType.CURRENT_LOCATION_IP, 0, notFound);
                }));
    }
}
