package com.ralbevik.weatherapps2019.activities;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;

import com.android.volley.VolleyError;
import com.ralbevik.weatherapps2019.location.LocationListener;
import com.ralbevik.weatherapps2019.location.LocationRequestType;

/**
 * Base of the app's activities: receives the location lookups' results and routes the back key
 * through onNavigationBackPressed; subclasses override what they use.
 */
public class BaseActivity extends AppCompatActivity implements LocationListener {

    public Context getContext() {
        return this;
    }

    @Override
    public void onBackPressed() {
        // Every back press goes through onNavigationBackPressed, so a subclass can intercept back
        // by overriding that one method.
        onNavigationBackPressed();
    }

    public void onNavigationBackPressed() {
        super.onBackPressed();
    }

    /**
     * The callbacks are empty by default. Subclasses override only the ones they handle, and the
     * rest are ignored.
     */
    public void onRequestError(VolleyError error) {
    }

    @Override
    public void onLocationSuccess(LocationRequestType type, String locationJson, String weather) {
    }

    @Override
    public void onLocationError(LocationRequestType type, int locationId, String message) {
    }
}
