/*
 * RadarActivity resolves the ADDRESS_ID extra to an address by name through ApplicationModules.
 * When no address matches, it falls back to the first entry of getAddressList, which is the
 * current location when one is stored. showAddress is the single place that loads the page and
 * records the shown name. The back key closes an open drawer first and otherwise reports that
 * name.
 */
package com.ralbevik.weatherapps2019.activities.radar;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.webkit.WebView;

import com.ralbevik.weatherapps2019.R;
import com.ralbevik.weatherapps2019.activities.BaseActivity;
import com.ralbevik.weatherapps2019.database.ApplicationModules;
import com.ralbevik.weatherapps2019.models.location.Address;
import com.ralbevik.weatherapps2019.models.location.Location;

/**
 * The weather radar around one address (extra ADDRESS_ID), in a web page; its menu
 * (NavigationMenuRadar) switches to another saved address. Back returns the address shown last
 * as ADDRESS_NAME.
 */
public class RadarActivity extends BaseActivity {
    /**
     * The radar page; latitude and longitude are appended.
     */
    private static final String RADAR_URL = "https://embed.windy.com/embed2.html?overlay=radar&zoom=6";
    private WebView webView;
    private DrawerLayout drawerLayout;
    private Toolbar toolbar;
    /**
     * Set by each showAddress call; it is what back reports.
     */
    private String addressName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_radar);
        webView = findViewById(R.id.wv_radar);
        webView.getSettings().setJavaScriptEnabled(true);
        drawerLayout = findViewById(R.id.drawer_radar);
        toolbar = findViewById(R.id.toolbar_radar);
        toolbar.setNavigationIcon(R.drawable.ic_menu);
        toolbar.setNavigationOnClickListener(v -> drawerLayout.openDrawer(Gravity.START));
        Address address = ApplicationModules.getAddressByName(this, getIntent().getStringExtra("ADDRESS_ID"));
        // An extra that is null or no longer matches a saved address selects the first address
        // instead.
        showAddress(address == null ? ApplicationModules.getAddressList(this).get(0) : address);
    }

    /**
     * Loads the radar page of the address's coordinates.
     */
    public void showAddress(Address address) {
        addressName = address.getFormatted_address();
        toolbar.setTitle(addressName);
        Location location = address.getGeometry().getLocation();
        // For lat 59.9 and lng 10.75 the page loaded is RADAR_URL followed by
        // "&lat=59.9&lon=10.75".
        webView.loadUrl(RADAR_URL + "&lat=" + location.getLat() + "&lon=" + location.getLng());
        drawerLayout.closeDrawers();
    }

    @Override
    public void onBackPressed() {
        // With the drawer open, back only closes it; a second back leaves the screen.
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawers();
            return;
        }
        // The result is set before super.onBackPressed finishes the activity, so the caller
        // receives it.
        setResult(RESULT_OK, new Intent().putExtra("ADDRESS_NAME", addressName));
        super.onBackPressed();
    }
}
