/*
 * Runs MainActivity end to end against a local server to check page content, the current location,
 * locate-me by GPS or the IP fallback, My Locations, radar and network loss. Tests seed addresses
 * into preferences, launch, then poll with TestSupport.waitUntil until the title and page text
 * match, because loading is asynchronous. The pager holds one page per address plus an ad page,
 * with a wrap copy at each end, so n addresses give n + 3 items and item 1 is the first real page.
 * The static helpers launch, pager and title are package-visible.
 */
package com.ralbevik.weatherapps2019;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralbevik.weatherapps2019.activities.MyLocationActivity;
import com.ralbevik.weatherapps2019.activities.radar.RadarActivity;
import com.ralbevik.weatherapps2019.database.ApplicationModules;
import com.ralbevik.weatherapps2019.database.Preference;
import com.ralbevik.weatherapps2019.database.PreferenceHelper;
import com.ralbevik.weatherapps2019.fragments.WeatherPageFragment;
import com.ralbevik.weatherapps2019.models.location.Address;
import com.ralbevik.weatherapps2019.models.location.Geometry;
import com.ralbevik.weatherapps2019.models.location.Location;
import com.ralbevik.weatherapps2019.models.weather.WeatherEntity;
import com.ralbevik.weatherapps2019.service.LocationService;
import com.ralbevik.weatherapps2019.utils.WeatherUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import stubserver.StubServer;

/**
 * The main screen: pages, current location, locate me, my locations, radar and network states,
 * each run from MainActivity against the
 * stand-in server; the IP lookup from 127.0.0.1 answers Hanoi.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainScreenTest {
    /**
     * Titles the tests expect: New York and Los Angeles are the addresses saveCities() stores, and
     * HANOI is the one the IP lookup yields.
     */
    static final String HANOI = "Hanoi,Vietnam";
    static final String NEW_YORK = "New York, United States";
    static final String LOS_ANGELES = "Los Angeles, United States";
    private StubServer server;
    private Application app;

    @Before
    public void setUp() {
        server = TestSupport.startServer();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void firstStartShowsThePageOfTheIpLocation() {
        MainActivity main = launch(HANOI);
        assertEquals(21.0285, ApplicationModules.getCurrentAddress(app).getGeometry().getLocation().getLat(), 1e-6);
        assertEquals(4, pager(main).getAdapter().getCount()); // current + ad page, and the two end copies
        // Item 0 is a wrap copy, so the current-location page is item 1.
        assertEquals(1, pager(main).getCurrentItem());
        assertPageShowsWeatherOf(main, HANOI, 21.0285);
    }

    @Test
    public void myLocationsAddsTwoCitiesPicksOneAndThePagerWraps() {
        MainActivity main = launch(HANOI);
        // The famous-cities list loads asynchronously, and My Locations is opened only once it
        // exists.
        TestSupport.waitUntil(() -> ApplicationModules.getInstants().getFamousCities(app) != null);
        main.findViewById(R.id.tv_drawer_my_locations).performClick();
        Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
        // MyLocationActivity is built from the intent the drawer row started, and its result is
        // later handed back to main by receiveResult.
        MyLocationActivity myLocations = Robolectric.buildActivity(MyLocationActivity.class, started).setup().get();
        click(myLocations.findViewById(R.id.lv_famous_cities), NEW_YORK);
        click(myLocations.findViewById(R.id.lv_famous_cities), LOS_ANGELES);
        click(myLocations.findViewById(R.id.lv_my_locations), LOS_ANGELES);
        shadowOf(main).receiveResult(started, shadowOf(myLocations).getResultCode(), shadowOf(myLocations).getResultIntent());

        ViewPager pager = pager(main);
        // Hanoi, New York, Los Angeles and the ad page, plus the two end copies, give 6 items: 0
        // copy, 1 Hanoi, 2 New York, 3 Los Angeles, 4 ad, 5 copy.
        assertEquals(6, pager.getAdapter().getCount());
        assertEquals(3, pager.getCurrentItem());
        assertPageShowsWeatherOf(main, LOS_ANGELES, 34.0522);
        swipeTo(pager, 4);
        assertEquals(main.getString(R.string.txt_advertisement), title(main));
        // Item 5 copies Hanoi, so settling there jumps back to item 1; item 0 copies the ad page
        // and jumps to item 4.
        swipeTo(pager, 5);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(HANOI, title(main));
        swipeTo(pager, 0);
        assertEquals(4, pager.getCurrentItem());
    }

    @Test
    public void locateMeStoresTheDeviceLocationAndSelectsItsPage() {
        // The device location is a GPS last-known fix in Paris (48.8566, 2.3522), with both
        // location permissions granted. Moving to item 3 first shows that locate-me selects item 1
        // rather than staying on the current page.
        saveCities();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        android.location.Location paris = new android.location.Location(LocationManager.GPS_PROVIDER);
        paris.setLatitude(48.8566);
        paris.setLongitude(2.3522);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, paris);
        MainActivity main = launch(HANOI);
        pager(main).setCurrentItem(3);

        main.findViewById(R.id.ivLocation).performClick();
        Intent service = shadowOf(app).getNextStartedService();
        // LocationService is recorded but not run by Robolectric, so it is built from the recorded
        // intent and started once.
        Robolectric.buildService(LocationService.class, service).create().startCommand(0, 1);
        String name = main.getString(R.string.txt_current_location); // the geocoder has no answer here
        TestSupport.waitUntil(() -> pager(main).getCurrentItem() == 1 && name.equals(title(main)));
        assertPageShowsWeatherOf(main, name, 48.8566);
    }

    @Test
    public void locateMeWithPermissionRefusedLooksTheIpUp() {
        // An address flagged as current named Elsewhere at (10, 10) is stored, so the launch shows
        // that address instead of an IP lookup. Denying the permission under request code 1004
        // then makes locate-me fall back to the IP lookup, which yields Hanoi.
        Address elsewhere = new Address();
        elsewhere.isCurrentAddress = true;
        elsewhere.setFormatted_address("Elsewhere");
        elsewhere.setGeometry(new Geometry(new Location(10, 10)));
        PreferenceHelper.saveObjectSPR(elsewhere, "KEY_OBJECT_ADDRESS", app);
        MainActivity main = launch("Elsewhere");

        main.findViewById(R.id.ivLocation).performClick();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        main.onRequestPermissionsResult(1004, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED});
        TestSupport.waitUntil(() -> HANOI.equals(title(main)));
        assertPageShowsWeatherOf(main, HANOI, 21.0285);
    }

    @Test
    public void networkDownShowsTheDialogAndThePagesReloadOnReturn() {
        saveCities();
        server.stop();
        setNetwork(false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.waitUntil(() -> main.getString(R.string.network_not_found).equals(text(shownPage(main), R.id.tv_page_summary)));
        Dialog dialog = null;
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            // Keeps the last support AlertDialog among all the dialogs shown, which is the network
            // prompt.
            if (shown instanceof AlertDialog) dialog = shown;
        }
        assertEquals(main.getString(R.string.msg_network_setttings), text(dialog.getWindow().getDecorView(), android.R.id.message));
        dialog.findViewById(android.R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_WIFI_SETTINGS, settings.getAction());

        server = TestSupport.startServer();
        setNetwork(true);
        shadowOf(main).receiveResult(settings, Activity.RESULT_CANCELED, null);
        TestSupport.waitUntil(() -> HANOI.equals(title(main)));
        assertEquals(6, pager(main).getAdapter().getCount());
        assertPageShowsWeatherOf(main, HANOI, 21.0285);
    }

    @Test
    public void failedIpLookupKeepsTheSavedAddresses() {
        saveCities();
        server.stop();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.waitUntil(() -> main.getString(R.string.lbl_location_not_found).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(ApplicationModules.getCurrentAddress(app));
        assertTrue(main.networkError);
        assertEquals(5, pager(main).getAdapter().getCount());
        assertEquals(NEW_YORK, title(main));
        TestSupport.waitUntil(() -> main.getString(R.string.network_not_found).equals(text(shownPage(main), R.id.tv_page_summary)));
    }

    @Test
    public void radarShowsThePageAddressAndBackSelectsTheOneChosenInItsMenu() {
        saveCities();
        MainActivity main = launch(HANOI);
        pager(main).setCurrentItem(2);
        assertEquals(NEW_YORK, title(main));
        main.findViewById(R.id.tv_drawer_radar).performClick();
        Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
        RadarActivity radar = Robolectric.buildActivity(RadarActivity.class, started).setup().get();
        WebView webView = radar.findViewById(R.id.wv_radar);
        assertTrue(shadowOf(webView).getLastLoadedUrl().endsWith("&lat=40.7128&lon=-74.006"));

        click(radar.findViewById(R.id.lv_radar_addresses), LOS_ANGELES);
        assertTrue(shadowOf(webView).getLastLoadedUrl().endsWith("&lat=34.0522&lon=-118.2437"));
        radar.onBackPressed();
        shadowOf(main).receiveResult(started, shadowOf(radar).getResultCode(), shadowOf(radar).getResultIntent());
        assertEquals(3, pager(main).getCurrentItem());
        assertEquals(LOS_ANGELES, title(main));
    }

    /**
     * Stores the two cities as saved addresses without the current-address flag, so they follow
     * the current page in the pager.
     */
    private void saveCities() {
        Address newYork = new Address();
        newYork.setFormatted_address(NEW_YORK);
        newYork.setGeometry(new Geometry(new Location(40.7128, -74.006)));
        Address losAngeles = new Address();
        losAngeles.setFormatted_address(LOS_ANGELES);
        losAngeles.setGeometry(new Geometry(new Location(34.0522, -118.2437)));
        Preference.saveAddressList(app, Arrays.asList(newYork, losAngeles));
    }

    private void setNetwork(boolean up) {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null network means offline. The broadcast lets the app's connectivity receivers pick
        // up the change.
        shadowOf(manager).setActiveNetworkInfo(up ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** Starts the app and waits until the splash is gone and the title shows the given page. */
    static MainActivity launch(String title) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Polls every 100 ms for up to 15 s.
        TestSupport.waitUntil(() -> main.findViewById(R.id.rl_splash).getVisibility() == View.GONE
                && title.equals(title(main)), 15000, 100);
        return main;
    }

    static ViewPager pager(MainActivity main) {
        return main.findViewById(R.id.pager);
    }

    static String title(MainActivity main) {
        return ((TextView) main.findViewById(R.id.tvTitle)).getText().toString();
    }

    /** A swipe ends in a smooth scroll; here computeScroll stands for the frames that drive it. */
    private static void swipeTo(ViewPager pager, int item) {
        // A one-element array so the anonymous listener can update a value the lambda below reads.
        boolean[] settled = {false};
        ViewPager.OnPageChangeListener listener = new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                // Set true once the scroll state returns to idle, which happens only after the
                // smooth scroll ends.
                settled[0] = state == ViewPager.SCROLL_STATE_IDLE;
            }
        };
        pager.addOnPageChangeListener(listener);
        pager.setCurrentItem(item, true);
        TestSupport.waitUntil(() -> {
            // Each poll, spaced 20 ms apart, advances the scroller one step; the wait gives up
            // after 5 s.
            pager.computeScroll();
            return settled[0];
        }, 5000, 20);
        // Removed so that the next swipe does not start with a leftover settled flag.
        pager.removeOnPageChangeListener(listener);
    }

    private static void click(ListView list, String item) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Adapter items are compared to the string with equals, so the list must hold the
            // names themselves.
            if (item.equals(list.getAdapter().getItem(i))) {
                // A null view is passed; position and id are both the matched index.
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError(item + " is not listed");
    }

    /** The title names the address, and the page shows its stored weather, fetched for that latitude. */
    private static void assertPageShowsWeatherOf(MainActivity main, String name, double latitude) {
        assertEquals(name, title(main));
        TestSupport.waitUntil(() -> ApplicationModules.getInstants().getWeatherData(main, name) != null);
        WeatherEntity weather = ApplicationModules.getInstants().getWeatherData(main, name);
        assertEquals(latitude, weather.getLatitude(), 1e-6);
        // Weather is stored in Fahrenheit; the page shows the rounded Celsius value with a degree
        // sign, so 68 °F becomes 20.0 and then "20°".
        String temperature = Math.round(WeatherUtils.fahrenheitToCelsius(weather.getCurrently().getTemperature())) + "°";
        TestSupport.waitUntil(() -> temperature.equals(text(shownPage(main), R.id.tv_page_temperature)));
    }

    private static View shownPage(MainActivity main) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof WeatherPageFragment && fragment.getUserVisibleHint()) {
                return fragment.getView();
            }
        }
        return null;
    }

    private static String text(View root, int id) {
        // A null root gives null, so the waits that compare against this keep polling until a page
        // is visible.
        return root == null ? null : ((TextView) root.findViewById(id)).getText().toString();
    }
}
