package com.ralbevik.weatherapps2019.utils;

import android.content.Context;
import android.content.Intent;

import com.ralbevik.weatherapps2019.service.LocationService;
import com.utility.RuntimePermissions;

/**
 * Asks for the current address from the device's location, when that is allowed.
 */
public class CurrentAddressHelper {

    public static void requestCurrentAddress(Context context) {
        // Without the location permission nothing starts and no location broadcast is sent.
        if (RuntimePermissions.checkAccessLocationPermission(context)) {
            context.startService(new Intent(context, LocationService.class));
        }
    }
}
