/*
 * Robolectric tests that run MainActivity against the stub server and wait for a weather page that
 * shows a temperature. They read the cached WeatherEntity of the current address as the expected
 * data. Each test opens a detail screen with real clicks, compares every adapter-built row with
 * values formatted in the place's time zone, and checks that back or the up arrow returns to the
 * pager. After each click the helpers idle the main looper for 300 ms, so posted work and fragment
 * transactions finish before the asserts run.
 */
package com.ralbevik.weatherapps2019;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ralbevik.weatherapps2019.database.ApplicationModules;
import com.ralbevik.weatherapps2019.fragments.NavigationDrawerFragment;
import com.ralbevik.weatherapps2019.fragments.UnitSettingsDialogFragment;
import com.ralbevik.weatherapps2019.fragments.WeatherPageFragment;
import com.ralbevik.weatherapps2019.models.weather.DataDay;
import com.ralbevik.weatherapps2019.models.weather.DataHour;
import com.ralbevik.weatherapps2019.models.weather.WeatherEntity;
import com.ralbevik.weatherapps2019.utils.WeatherUtils;
import com.utility.UtilsLib;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import stubserver.StubServer;

/**
 * The daily list, the hourly list, one day's hours and a row's details, opened from a
 * weather page and closed by back or the up arrow; the units dialog opened from the drawer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DetailsTest {
    private StubServer server;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private WeatherEntity weather;

    @Before
    public void setUp() {
        server = TestSupport.startServer();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Waits up to 30 seconds, polling every 200 ms, for the first load; the expected weather
        // is read only after that, from the same cache the screens use.
        TestSupport.waitUntil(() -> page() != null, 30000, 200);
        weather = ApplicationModules.getInstants().getWeatherData(activity,
                ApplicationModules.getAddressId(ApplicationModules.getCurrentAddress(activity)));
    }

    @After
    public void tearDown() {
        // The activity goes through its full lifecycle teardown before the server stops; server is
        // null when a test has already stopped it.
        controller.pause().stop().destroy();
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void dailyListShowsEachDayAndARowsDetails() {
        click(page().getView().findViewById(R.id.tv_page_daily));
        ListView list = activity.findViewById(R.id.lvDay);
        List<DataDay> days = weather.getDaily().getData();
        // The default unit is Celsius, so each day's stored Fahrenheit high and low are compared
        // after passing through celsius().
        assertEquals(days.size(), list.getCount());
        for (int i = 0; i < days.size(); i++) {
            View row = row(list, i);
            assertEquals(placeTime(days.get(i).getTime(), "EEEE, dd/MM/yyyy"), text(row, R.id.tvDateHourly));
            assertEquals(celsius(days.get(i).getTemperatureMax()), text(row, R.id.tvMaxTemperature));
            assertEquals(celsius(days.get(i).getTemperatureMin()), text(row, R.id.tvMinTemperature));
        }
        // Uses the row laid out on screen because its details button must be clicked; row() builds
        // detached views only for reading.
        View row = list.getChildAt(1);
        String details = openDetails(row);
        assertTrue(details.contains(text(row, R.id.tvDateHourly)));
        // The details text repeats the row's values with labels, which pins the list and the
        // dialog to the same formatting.
        assertTrue(details.contains("High: " + text(row, R.id.tvMaxTemperature) + "°"));
        assertTrue(details.contains(text(row, R.id.tvWidSpeed)));
        assertTrue(details.contains("Pressure: " + text(row, R.id.tvPressure)));

        activity.onBackPressed();
        idle();
        // Back must remove the detail fragment and show the pager again.
        assertPageShown();
    }

    @Test
    public void hourlyListShowsEachHourInThePlacesZone() {
        click(page().getView().findViewById(R.id.tv_page_hourly));
        ListView list = activity.findViewById(R.id.lvHour);
        List<DataHour> hours = weather.getHourly().getData();
        assertEquals(hours.size(), list.getCount());
        for (int i = 0; i < hours.size(); i++) {
            View row = row(list, i);
            assertEquals(placeTime(hours.get(i).getTime(), "dd/MM/yyyy"), text(row, R.id.tvDateHourly));
            assertEquals(placeTime(hours.get(i).getTime(), "HH:mm"), text(row, R.id.tvTimeHour));
            assertEquals(celsius(hours.get(i).getTemperature()), text(row, R.id.tvTemperature));
        }
        // The hourly toolbar's up arrow must return to the pager just as back does.
        click(navigationButton(R.id.toolbar_hourly));
        assertPageShown();
    }

    @Test
    public void oneDaysHoursAreFetchedThenCachedElseTheNetworkToast() {
        // Day 1 has not been fetched yet. The first click loads its hours from the server, and the
        // second, made after the server stops, must be served from the cache. The third, for day 2
        // with no active network, must show the toast and open no list.
        DataDay day = weather.getDaily().getData().get(1);
        click(dayRow(1));
        // The fetch runs asynchronously, so the test waits for the adapter instead of idling for a
        // fixed time.
        TestSupport.waitUntil(() -> ((ListView) activity.findViewById(R.id.lvHour)).getAdapter() != null);
        assertDayHours(day);
        click(navigationButton(R.id.toolbar_hourly));

        server.stop();
        // Setting server to null keeps tearDown from stopping it a second time.
        server = null;
        click(dayRow(1));
        assertDayHours(day);
        activity.onBackPressed();
        idle();

        // With no active network info, the app's connectivity check reports that it is offline.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        click(dayRow(2));
        assertEquals(activity.getString(R.string.network_not_found), ShadowToast.getTextOfLatestToast());
        assertNull(((ListView) activity.findViewById(R.id.lvHour)).getAdapter());
    }

    @Test
    public void chosenUnitsAreSavedAndRedrawTheOpenList() {
        click(page().getView().findViewById(R.id.tv_page_hourly));
        // The drawer is locked closed over a detail screen: its units row is clicked as the drawer would.
        click(NavigationDrawerFragment.drawerView.findViewById(R.id.tv_drawer_units));
        UnitSettingsDialogFragment units = unitsDialog();
        // Each toggle flips away from its default: temperature to Fahrenheit, and time to 12-hour.
        click(units.getView().findViewById(R.id.tg_temperature));
        click(units.getView().findViewById(R.id.tg_time_format));
        // Item 5 of the date list is the pattern that the row check below expects, yyyy-MM-dd.
        choose(units, R.id.rl_date_format, 5);
        // Cancelling must leave pressure at its default, mbar, before item 1, inHg, is chosen.
        choose(units, R.id.rl_pressure_format, -1);
        assertEquals("mbar", text(units.getView(), R.id.tv_pressure_format));
        choose(units, R.id.rl_distance_format, 2);
        choose(units, R.id.rl_pressure_format, 1);
        choose(units, R.id.rl_precipitation_format, 1);
        click(units.getView().findViewById(R.id.btn_done));
        assertNull(unitsDialog());

        // The open hourly list is redrawn when Done is pressed, so its first visible row already
        // uses the new units.
        DataHour hour = weather.getHourly().getData().get(0);
        View row = ((ListView) activity.findViewById(R.id.lvHour)).getChildAt(0);
        assertEquals(placeTime(hour.getTime(), "yyyy-MM-dd"), text(row, R.id.tvDateHourly));
        assertEquals(placeTime(hour.getTime(), "hh:mm a"), text(row, R.id.tvTimeHour));
        assertEquals(Math.round(hour.getTemperature()) + "F", text(row, R.id.tvTemperature) + text(row, R.id.tvTypeTemperature));
        // Wind speed is stored in mph, and 0.44704 converts it to m/s: 10 mph gives 4.4704, shown
        // as 4.
        assertEquals("Wind speed: " + Math.round(hour.getWindSpeed() * 0.44704) + " m/s", text(row, R.id.tvWidSpeed));
        // Multiplying by 0.02953 turns mbar into inHg: 1013 gives 29.91389, shown with at most
        // three decimals as 29.914.
        assertEquals(new DecimalFormat("#0.###").format(hour.getPressure() * 0.02953) + " inHg", text(row, R.id.tvPressure));
        // Precipitation is shown unchanged, so inches need no conversion from the stored
        // intensity.
        assertEquals(new DecimalFormat("#0.###").format(hour.getPrecipIntensity()) + " in", text(row, R.id.tvPrecipitation));
        assertTrue(openDetails(row).contains("Pressure: " + text(row, R.id.tvPressure)));
        assertEquals("Moon phase: " + WeatherUtils.getMoonPhaseName(Double.parseDouble(weather.getDaily().getData().get(0).getMoonPhase()),
                activity), text(row, R.id.tv_moon_phases));

        activity.onBackPressed();
        idle();
        // After back, the page shows the stored Fahrenheit value rounded, because Fahrenheit is
        // now the chosen unit.
        assertEquals(Math.round(weather.getCurrently().getTemperature()) + "°", text(page().getView(), R.id.tv_page_temperature));
        click(navigationButton(R.id.toolbar));
        click(NavigationDrawerFragment.drawerView.findViewById(R.id.tv_drawer_units));
        View view = unitsDialog().getView();
        // Reopening the dialog proves the choices were stored, not merely applied to the open
        // screen.
        assertTrue(((ToggleButton) view.findViewById(R.id.tg_temperature)).isChecked());
        assertTrue(((ToggleButton) view.findViewById(R.id.tg_time_format)).isChecked());
        // The date format row shows today's date in the chosen pattern.
        assertEquals(UtilsLib.getDateTime(System.currentTimeMillis(), "yyyy-MM-dd"), text(view, R.id.tv_date_format));
        assertEquals("m/s", text(view, R.id.tv_distance_format));
        assertEquals("inHg", text(view, R.id.tv_pressure_format));
        assertEquals("in", text(view, R.id.tv_precipitation_format));
    }

    /**
     * The fragment list also holds off-screen pages, so only the visible page with a drawn
     * temperature counts; null means the first load has not finished.
     */
    private WeatherPageFragment page() {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof WeatherPageFragment && fragment.getUserVisibleHint() && fragment.getView() != null
                    && text(fragment.getView(), R.id.tv_page_temperature).length() > 0) {
                return (WeatherPageFragment) fragment;
            }
        }
        return null;
    }

    private View dayRow(int index) {
        return ((LinearLayout) page().getView().findViewById(R.id.ll_page_days)).getChildAt(index);
    }

    private void assertDayHours(DataDay day) {
        ListView list = activity.findViewById(R.id.lvHour);
        String date = placeTime(day.getTime(), "dd/MM/yyyy");
        assertEquals("Hourly weather " + date, text(activity.findViewById(R.id.toolbar_hourly), R.id.tv_hourly_time));
        // A day's list holds 24 rows, one per hour from 00:00 to 23:00 in the place's time zone.
        assertEquals(24, list.getCount());
        for (int i = 0; i < 24; i++) {
            assertEquals(date, text(row(list, i), R.id.tvDateHourly));
            assertEquals(String.format(Locale.US, "%02d:00", i), text(row(list, i), R.id.tvTimeHour));
        }
    }

    private void assertPageShown() {
        // An empty fragment container means the detail screen was popped.
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pager).getVisibility());
    }

    /** Clicks the row's details button and returns the dialog's title and text. */
    private String openDetails(View row) {
        click(row.findViewById(R.id.tv_detail_weather_item));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String details = String.join("\n", TestSupport.visibleTexts(dialog.getWindow().getDecorView()));
        // The positive button closes the dialog before the test goes on to its next click.
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        return details;
    }

    private UnitSettingsDialogFragment unitsDialog() {
        return (UnitSettingsDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("units");
    }

    /** Opens a choice list of the units dialog and picks the item at position, or Cancel when negative. */
    private void choose(UnitSettingsDialogFragment units, int rowId, int position) {
        click(units.getView().findViewById(rowId));
        MaterialDialog list = (MaterialDialog) ShadowDialog.getLatestDialog();
        // findViewHolderForAdapterPosition returns null for an item that is not laid out, so the
        // chosen position must be visible in the list.
        click(position < 0 ? list.getActionButton(DialogAction.NEGATIVE)
                : list.getRecyclerView().findViewHolderForAdapterPosition(position).itemView);
    }

    private View navigationButton(int toolbarId) {
        Toolbar toolbar = activity.findViewById(toolbarId);
        // Returns the first ImageButton child, which is taken to be the navigation icon.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                return toolbar.getChildAt(i);
            }
        }
        throw new AssertionError("no navigation button");
    }

    private String placeTime(long seconds, String pattern) {
        // Uses the device locale and the place's time zone, as the screens do; the seconds are
        // turned into milliseconds.
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        format.setTimeZone(TimeZone.getTimeZone(weather.getTimezone()));
        return format.format(new Date(seconds * 1000L));
    }

    private static String celsius(double fahrenheit) {
        // For example, 70 F gives 38 * 5 / 9 = 21.1, which rounds to 21.
        return String.valueOf(Math.round((fahrenheit - 32) * 5 / 9));
    }

    private static View row(ListView list, int position) {
        // Builds a fresh view for any position, including rows that are off screen, without
        // touching the list's own children.
        return list.getAdapter().getView(position, null, (ViewGroup) list);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static void click(View view) {
        view.performClick();
        idle();
    }

    private static void idle() {
        // Runs the main-looper tasks due within the next 300 ms of fake time, so posted work
        // finishes before the next step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }
}
