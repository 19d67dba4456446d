/*
 * Runs once per start and uses only cached fixes: the last GPS location, else the last network
 * one. A found location is merged into the stored current address with a reverse-geocoded name and
 * its coordinates, and KEY_CURRENT_LOCATION is set. Either way one ACTION broadcast follows, then
 * the service stops itself and asks not to be restarted.
 */
package com.ralbevik.weatherapps2019.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.IBinder;

import com.ralbevik.weatherapps2019.R;
import com.ralbevik.weatherapps2019.database.ApplicationModules;
import com.ralbevik.weatherapps2019.database.PreferenceHelper;
import com.ralbevik.weatherapps2019.models.location.Address;
import com.ralbevik.weatherapps2019.models.location.Geometry;

/**
 * Stores the device's last known location as the current address and tells the main screen.
 * Without a location the broadcast carries DETECT_LOCATION, so the main screen looks it up by IP.
 */
public class LocationService extends Service {
    /**
     * Receivers must register for this exact string.
     */
    public static final String ACTION = "com.ralbevik.weatherapps2019BROADCAST_LOCATION_SERVICE_ACTION";

    @Override
    public IBinder onBind(Intent intent) {
        // Only started, never bound.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Both branches send this same broadcast; only the failure branch adds the extra.
        Intent broadcast = new Intent(ACTION);
        Location location = getLastLocation();
        if (location == null) {
            broadcast.putExtra("DETECT_LOCATION", true);
        } else {
            // Saving comes before the broadcast below, so the stored address is written first.
            saveCurrentAddress(location);
        }
        sendBroadcast(broadcast);
        // All work above runs synchronously in this call, so the service can stop at once.
        stopSelf();
        return START_NOT_STICKY;
    }

    @SuppressLint("MissingPermission")
    private Location getLastLocation() {
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        try {
            // GPS is asked first; the network provider is used only when GPS has no cached fix,
            // and null comes back when neither has one.
            Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            return location != null ? location : locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        } catch (SecurityException e) {
            return null;
        }
    }

    /**
     * Stored as MainActivity stores the IP result: under KEY_OBJECT_ADDRESS, named "City,Country".
     */
    private void saveCurrentAddress(Location location) {
        // The stored current address is updated in place so its other fields stay; a new one is
        // marked as the current address.
        Address address = ApplicationModules.getCurrentAddress(this);
        if (address == null) {
            address = new Address();
            address.isCurrentAddress = true;
        }
        address.setFormatted_address(getAddressName(location));
        address.setGeometry(new Geometry(new com.ralbevik.weatherapps2019.models.location.Location(
                location.getLatitude(), location.getLongitude())));
        // Overwrites any address already stored under this key.
        PreferenceHelper.saveObjectSPR(address, "KEY_OBJECT_ADDRESS", this);
        PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", true, this);
    }

    private String getAddressName(Location location) {
        try {
            // An empty geocoder result makes get(0) throw, and a missing geocoder backend throws
            // IOException; both land in the catch below.
            android.location.Address found = new Geocoder(this)
                    .getFromLocation(location.getLatitude(), location.getLongitude(), 1).get(0);
            // For example "Oslo,Norway": locality, a comma with no space, then country.
            return found.getLocality() + "," + found.getCountryName();
        } catch (Exception e) {
            // No geocoder answer: the generic name.
            return getString(R.string.txt_current_location);
        }
    }
}
