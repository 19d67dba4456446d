package com.ralbevik.weatherapps2019;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.provider.AlarmClock;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ralbevik.weatherapps2019.activities.SettingActivity;
import com.ralbevik.weatherapps2019.database.ApplicationModules;
import com.ralbevik.weatherapps2019.database.Preference;
import com.ralbevik.weatherapps2019.models.location.Address;
import com.ralbevik.weatherapps2019.models.location.Geometry;
import com.ralbevik.weatherapps2019.models.location.Location;
import com.ralbevik.weatherapps2019.models.weather.WeatherEntity;
import com.ralbevik.weatherapps2019.service.WidgetService;
import com.ralbevik.weatherapps2019.utils.WeatherUtils;
import com.ralbevik.weatherapps2019.widget_guide.AppWidgetSettingActivity;
import com.ralbevik.weatherapps2019.widgets.WidgetHelper;
import com.ralbevik.weatherapps2019.widgets.base.BaseWidgetProvider;
import com.ralbevik.weatherapps2019.widgets.hourly.WidgetHourlyService;
import com.ralbevik.weatherapps2019.widgets.transparent.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.TimeZone;

import stubserver.StubServer;

/** The eight transparent widgets, their actions and their settings, placed on a host. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetsTest.PartialUpdateHost.class)
public class WidgetsTest {
    /**
     * Each name ends in its size, and the tests read that suffix: x1 sizes have no detail views,
     * while x3 and x4 sizes have the daily list.
     */
    private static final Class[] SIZES = {WidgetTransparentProvider_4x1.class, WidgetTransparentProvider_4x2.class,
            WidgetTransparentProvider_4x3.class, WidgetTransparentProvider_4x4.class, WidgetTransparentProvider_5x1.class,
            WidgetTransparentProvider_5x2.class, WidgetTransparentProvider_5x3.class, WidgetTransparentProvider_5x4.class};

    private StubServer server;
    private Application app;
    private ShadowAppWidgetManager host;
    /**
     * Ids start again from 1 in each test, because each test gets a fresh instance.
     */
    private int widgetCount;
    private final Address oslo = place("Oslo", 59.91, 10.75);
    private final Address newYork = place("New York", 40.71, -74.0);

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        app = RuntimeEnvironment.getApplication();
        host = shadowOf(AppWidgetManager.getInstance(app));
        // These static maps outlive a test. Since ids restart at 1, an entry left by an earlier
        // test would mark a new widget as refreshing or as recently refreshed. They are private,
        // so they are cleared by reflection.
        for (String name : new String[]{"refreshRequestTimes", "refreshingWidgets"}) {
            Field field = WidgetHelper.class.getDeclaredField(name);
            field.setAccessible(true);
            ((Map) field.get(null)).clear();
        }
        // Daily list pages are kept per widget id in the same way.
        WidgetHelper.dailyNextWidgetIds.clear();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void everySizeShowsAddressDateClockWeatherAndItsExtras() throws Exception {
        Preference.saveAddressList(app, Arrays.asList(oslo, newYork));
        WeatherEntity weather = cacheWeather(oslo, 59.91, 10.75);
        for (Class size : SIZES) {
            int id = addWidget(size);
            String what = size.getSimpleName();
            assertEquals(what, "Oslo", text(id, R.id.tv_address_name));
            // Etc/GMT-1 is one hour ahead of UTC, because the sign in Etc zone names is inverted.
            assertShows("dd/MM/yyyy", "Etc/GMT-1", text(id, R.id.tv_widget_date));
            assertShows("HH:mm", "Etc/GMT-1", text(id, R.id.tv_widget_hour));
            // The weather holds Fahrenheit; the widget shows Celsius rounded to a whole number.
            assertEquals(what, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(weather.getCurrently().getTemperature()))),
                    text(id, R.id.tv_temp));
            assertEquals(what, weather.getCurrently().getSummary(), text(id, R.id.tv_summary));
            assertEquals(what, "Prev Next Refresh Settings", text(id, R.id.iv_previous_widget) + " " + text(id, R.id.iv_next_widget)
                    + " " + text(id, R.id.iv_refresh_widget) + " " + text(id, R.id.iv_widget_setting));
            // x1 widgets have no detail views. The other sizes show humidity, wind in km/h, rain
            // chance and UV index.
            boolean details = !what.endsWith("x1");
            assertEquals(what, details, view(id, R.id.tv_humidity) != null);
            if (details) {
                assertEquals(Math.round(weather.getCurrently().getHumidity() * 100) + "%", text(id, R.id.tv_humidity));
                assertTrue(text(id, R.id.tv_wind).endsWith("km/h"));
                assertTrue(text(id, R.id.tv_rain_probability).endsWith("%"));
                assertTrue(text(id, R.id.tv_uv_index).matches("\\d+ .*"));
            }
            assertEquals(what, what.endsWith("x3") || what.endsWith("x4"), view(id, R.id.widget_daily_list) != null);
        }
    }

    @Test
    public void withoutAddressEveryWidgetShowsTheEmptyView() throws Exception {
        for (Class size : SIZES) {
            int id = addWidget(size);
            assertEquals("Location not found", text(id, R.id.tv_location_not_found));
            // With no address, the clock falls back to the device's zone.
            assertShows("HH:mm", TimeZone.getDefault().getID(), text(id, R.id.tv_widget_hour));
        }
    }

    @Test
    public void withoutCachedWeatherShowsDashesAndFillsFromTheStandIn() throws Exception {
        Preference.saveAddressList(app, Arrays.asList(oslo, newYork));
        int id = addWidget(WidgetTransparentProvider_4x2.class);
        assertEquals("--", text(id, R.id.tv_temp));
        assertEquals("--", text(id, R.id.tv_humidity));
        // With nothing cached, the widget asks for a refresh and shows the spinner until the
        // service has answered.
        assertEquals(View.VISIBLE, view(id, R.id.iv_refresh_widget_animation).getVisibility());
        runWidgetService();
        assertTrue(text(id, R.id.tv_temp).matches("-?\\d+"));
        assertTrue(text(id, R.id.tv_humidity).matches("\\d+%"));
        assertEquals(View.GONE, view(id, R.id.iv_refresh_widget_animation).getVisibility());
    }

    @Test
    public void nextAndPreviousStepThroughTheAddressesAndWrap() throws Exception {
        Preference.saveAddressList(app, Arrays.asList(oslo, newYork));
        cacheWeather(oslo, 59.91, 10.75);
        cacheWeather(newYork, 40.71, -74.0);
        int id = addWidget(WidgetTransparentProvider_5x1.class);
        click(id, R.id.iv_next_widget);
        assertEquals("New York", text(id, R.id.tv_address_name));
        // Etc/GMT+5 is five hours behind UTC.
        assertShows("HH:mm", "Etc/GMT+5", text(id, R.id.tv_widget_hour));
        // With two addresses, next from the last wraps to the first, and previous from the first
        // wraps to the last.
        click(id, R.id.iv_next_widget);
        assertEquals("Oslo", text(id, R.id.tv_address_name));
        click(id, R.id.iv_previous_widget);
        assertEquals("New York", text(id, R.id.tv_address_name));
        click(id, R.id.iv_previous_widget);
        assertEquals("Oslo", text(id, R.id.tv_address_name));
    }

    @Test
    public void refreshShowsTheSpinnerThenTheNewData() throws Exception {
        // The host draws each full update anew, as after a restart, so a bare full update would blank it.
        host.setAlwaysRecreateViewsDuringUpdate(true);
        Preference.saveAddressList(app, Arrays.asList(oslo, newYork));
        // Weather for Sydney's coordinates is cached under Oslo. Its zone then differs from a
        // fresh Oslo fetch, so the clock shows whether the refresh replaced it.
        cacheWeather(oslo, -33.9, 151.2);
        int id = addWidget(WidgetTransparentProvider_4x3.class);
        assertShows("HH:mm", "Etc/GMT-10", text(id, R.id.tv_widget_hour));
        click(id, R.id.iv_refresh_widget);
        // Partial updates land on the shown views, so the spinner appears while the old address
        // stays.
        assertEquals(View.VISIBLE, view(id, R.id.iv_refresh_widget_animation).getVisibility());
        assertEquals(View.GONE, view(id, R.id.iv_refresh_widget).getVisibility());
        assertEquals("Oslo", text(id, R.id.tv_address_name));
        runWidgetService();
        assertEquals(View.GONE, view(id, R.id.iv_refresh_widget_animation).getVisibility());
        assertEquals(View.VISIBLE, view(id, R.id.iv_refresh_widget).getVisibility());
        // The fresh Oslo weather brings back Oslo's zone.
        assertShows("HH:mm", "Etc/GMT-1", text(id, R.id.tv_widget_hour));
    }

    @Test
    public void listsShowTheHoursAndTheDaysPageOnTheirNextAction() throws Exception {
        Preference.saveAddressList(app, Arrays.asList(oslo, newYork));
        WeatherEntity weather = cacheWeather(oslo, 59.91, 10.75);
        int id = addWidget(WidgetTransparentProvider_4x3.class);
        RemoteViewsService.RemoteViewsFactory hours = Robolectric.setupService(WidgetHourlyService.class)
                .onGetViewFactory(new Intent(app, WidgetHourlyService.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        hours.onCreate();
        // The hourly list shows five hours, each in the place's zone.
        assertEquals(5, hours.getCount());
        assertEquals(at(weather.getHourly().getData().get(4).getTime() * 1000L, "HH:mm", "Etc/GMT-1"),
                ((TextView) hours.getViewAt(4).apply(app, null).findViewById(R.id.tv_hour_item_widget_hour)).getText().toString());
        RemoteViewsService.RemoteViewsFactory rows = Robolectric.setupService(WidgetTransparentDailyService.class)
                .onGetViewFactory(new Intent(app, WidgetTransparentDailyService.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        rows.onCreate();
        assertEquals(dayNames(weather, 0), rowTexts(rows));
        // Each NEXT moves the daily list on by three days, and the second one wraps back to the
        // first page.
        sendAction(WidgetTransparentProvider_4x3.class, id, ".WIDGET_DAILY_NEXT");
        // The test calls this itself after the provider has handled the action.
        rows.onDataSetChanged();
        assertEquals(dayNames(weather, 3), rowTexts(rows));
        sendAction(WidgetTransparentProvider_4x3.class, id, ".WIDGET_DAILY_NEXT");
        rows.onDataSetChanged();
        assertEquals(dayNames(weather, 0), rowTexts(rows));
    }

    @Test
    public void dateAndClockOpenCalendarAndAlarmOrTheAppWhenSwitchedOff() throws Exception {
        Preference.saveAddressList(app, Arrays.asList(oslo, newYork));
        cacheWeather(oslo, 59.91, 10.75);
        int id = addWidget(WidgetTransparentProvider_4x1.class);
        click(id, R.id.tv_widget_date);
        // With both switches on, the date opens the calendar at a time and the clock opens the
        // alarms.
        assertTrue(shadowOf(app).getNextStartedActivity().getDataString().startsWith("content://com.android.calendar/time/"));
        click(id, R.id.tv_widget_hour);
        assertEquals(AlarmClock.ACTION_SHOW_ALARMS, shadowOf(app).getNextStartedActivity().getAction());

        AppWidgetSettingActivity settings = Robolectric.buildActivity(AppWidgetSettingActivity.class).setup().get();
        ((CompoundButton) settings.findViewById(R.id.sw_widget_open_calendar)).setChecked(false);
        ((CompoundButton) settings.findViewById(R.id.sw_widget_open_alarm)).setChecked(false);
        settings.findViewById(R.id.btn_widget_settings_save).performClick();
        // Lets the save reach the widgets before they are clicked again.
        idle();
        for (int clock : new int[]{R.id.tv_widget_date, R.id.tv_widget_hour}) {
            click(id, clock);
            Intent opened = shadowOf(app).getNextStartedActivity();
            // With the switches off, both open SettingActivity carrying the shown address's name.
            assertEquals(SettingActivity.class.getName(), opened.getComponent().getClassName());
            assertEquals("Oslo", opened.getStringExtra("KEY_LOCATION_WIDGET"));
        }
    }

    /**
     * Native graphics make the background bitmap hold real pixels for the alpha to be read from.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void widgetSettingsChangeEveryWidgetOnItsNextDraw() throws Exception {
        Preference.saveAddressList(app, Arrays.asList(oslo, newYork));
        cacheWeather(oslo, 59.91, 10.75);
        int[] ids = {addWidget(WidgetTransparentProvider_4x2.class), addWidget(WidgetTransparentProvider_5x4.class)};
        AppWidgetSettingActivity settings = Robolectric.buildActivity(AppWidgetSettingActivity.class).setup().get();
        // The default of 50% is alpha 128: half of 255 is 127.5, which becomes 128.
        assertEquals("50%", ((TextView) settings.findViewById(R.id.tv_widget_background_alpha)).getText().toString());
        ((SeekBar) settings.findViewById(R.id.sb_widget_background_alpha)).setProgress(100);
        ((CompoundButton) settings.findViewById(R.id.sw_widget_setting_icon)).setChecked(false);
        // Moving the slider and the switch changes nothing until Save is pressed.
        for (int id : ids) {
            assertEquals(128, backgroundAlpha(id));
            assertEquals(View.VISIBLE, view(id, R.id.iv_widget_setting).getVisibility());
        }
        settings.findViewById(R.id.btn_widget_settings_save).performClick();
        idle();
        assertTrue(settings.isFinishing());
        for (int id : ids) {
            // Progress 100 gives full alpha, 255.
            assertEquals(255, backgroundAlpha(id));
            assertEquals(View.GONE, view(id, R.id.iv_widget_setting).getVisibility());
        }
    }

    @Test
    public void settingsIconOpensWidgetSettingsThroughMainActivity() throws Exception {
        Preference.saveAddressList(app, Arrays.asList(oslo, newYork));
        int id = addWidget(WidgetTransparentProvider_4x4.class);
        // The icon goes through MainActivity, which then starts the widget settings.
        click(id, R.id.iv_widget_setting);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        Robolectric.buildActivity(MainActivity.class, opened).setup();
        assertEquals(AppWidgetSettingActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tapOpensTheAppOnTheWidgetsAddress() throws Exception {
        Preference.saveAddressList(app, Arrays.asList(oslo, newYork));
        cacheWeather(oslo, 59.91, 10.75);
        cacheWeather(newYork, 40.71, -74.0);
        int id = addWidget(WidgetTransparentProvider_5x2.class);
        // Moves to New York first, so the tap has to carry the widget's current address rather
        // than the first one.
        click(id, R.id.iv_next_widget);
        click(id, R.id.rl_widget);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), opened.getComponent().getClassName());
        // SettingActivity passes the intent on to MainActivity.
        Robolectric.buildActivity(SettingActivity.class, opened).setup();
        opened = shadowOf(app).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, opened).setup().get();
        // Gives the main screen real time to load on its own threads, while its clock moves 100 ms
        // per round.
        TestSupport.runFor(4000, 100);
        assertEquals("New York", ((TextView) main.findViewById(R.id.tvTitle)).getText().toString());
    }

    @Test
    public void reportedRowHeightsChooseTheLayoutVariantsAtTheThresholds() throws Exception {
        // For 4x1, 88 and 89 pin the boundary between the base layout and _hl; 100 and 125 pick
        // _s8 and _note8. The other sizes follow the same pattern.
        Object[][] sizes = {{WidgetTransparentProvider_4x1.class, new int[]{88, 89, 100, 125}},
                {WidgetTransparentProvider_5x2.class, new int[]{197, 198, 224, 270}},
                {WidgetTransparentProvider_4x3.class, new int[]{307, 308, 345, 415}},
                {WidgetTransparentProvider_5x4.class, new int[]{416, 417, 468, 560}}};
        String[] variants = {"", "_hl", "_s8", "_note8"};
        for (Object[] size : sizes) {
            Class type = (Class) size[0];
            BaseWidgetProvider provider = (BaseWidgetProvider) type.newInstance();
            int id = addWidget(type);
            for (int i = 0; i < variants.length; i++) {
                Bundle options = new Bundle();
                options.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, ((int[]) size[1])[i]);
                provider.onAppWidgetOptionsChanged(app, AppWidgetManager.getInstance(app), id, options);
                idle();
                // Cutting 26 characters drops "WidgetTransparentProvider_" and leaves the size,
                // such as 4x1.
                String layout = "view_widget_transparent_" + type.getSimpleName().substring(26) + variants[i];
                assertEquals(layout, app.getResources().getIdentifier(layout, "layout", app.getPackageName()), provider.getLayoutId(app));
            }
        }
    }

    @Test
    public void cachedWeatherIsRefreshedWhenOlderThan30Minutes() throws Exception {
        Preference.saveAddressList(app, Arrays.asList(oslo, newYork));
        WeatherEntity weather = cacheWeather(oslo, 59.91, 10.75);
        for (int minutes : new int[]{29, 31}) {
            // 29 minutes old is still fresh; 31 minutes is past the 30-minute limit.
            weather.setUpdatedTime(System.currentTimeMillis() - minutes * 60000L);
            ApplicationModules.getInstants().saveWeatherData(app, "Oslo", weather);
            addWidget(WidgetTransparentProvider_4x2.class);
            // Taking the next started service consumes it, so each round sees only its own
            // request. Null means no refresh was asked for.
            Intent refresh = shadowOf(app).getNextStartedService();
            assertEquals(minutes > 30 ? "Oslo" : null, refresh == null ? null : refresh.getStringExtra("ADDRESS_ID"));
        }
    }

    @Test
    public void clockFollowsThePlacesDaylightTime() throws Exception {
        Address sydney = place("Sydney", -33.87, 151.21);
        Preference.saveAddressList(app, Arrays.asList(oslo, sydney));
        // A named zone carries daylight-saving rules that the fixed Etc offsets lack.
        cacheWeather(oslo, 59.91, 10.75, "Europe/Oslo");
        cacheWeather(sydney, -33.87, 151.21, "Australia/Sydney");
        int id = addWidget(WidgetTransparentProvider_4x1.class);
        assertShows("HH:mm", "Europe/Oslo", text(id, R.id.tv_widget_hour));
        click(id, R.id.iv_next_widget);
        assertShows("HH:mm", "Australia/Sydney", text(id, R.id.tv_widget_hour));
    }

    private static Address place(String name, double lat, double lon) {
        Address address = new Address(name, false);
        address.setGeometry(new Geometry(new Location(lat, lon)));
        return address;
    }

    private WeatherEntity cacheWeather(Address address, double lat, double lon) throws Exception {
        return cacheWeather(address, lat, lon, null);
    }

    /** Caches the stand-in's weather at lat,lon as the address's weather, in the zone if one is given. */
    private WeatherEntity cacheWeather(Address address, double lat, double lon, String zone) throws Exception {
        try (InputStream in = new URL(server.weatherUrl() + lat + "," + lon).openStream()) {
            // The \A delimiter makes the whole stream a single token.
            String json = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            // Only the first Etc zone in the reply is replaced.
            WeatherEntity weather = WeatherUtils.parseWeatherEntity(zone == null ? json : json.replaceFirst("Etc/GMT[-+]\\d+", zone));
            // Stored under the address's id, the key the widget looks up.
            ApplicationModules.getInstants().saveWeatherData(app, ApplicationModules.getAddressId(address), weather);
            return weather;
        }
    }

    /** Places a widget of the size on the home screen, as the host does. */
    private int addWidget(Class size) throws Exception {
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName(app, size);
        host.addInstalledProvider(info);
        // The provider's update is run directly for this id alone, then idled so its posted work
        // finishes.
        host.bindAppWidgetId(++widgetCount, info.provider);
        ((AppWidgetProvider) size.newInstance()).onUpdate(app, AppWidgetManager.getInstance(app), new int[]{widgetCount});
        idle();
        return widgetCount;
    }

    private View view(int widgetId, int viewId) {
        return host.getViewFor(widgetId).findViewById(viewId);
    }

    private String text(int widgetId, int viewId) {
        return ((TextView) view(widgetId, viewId)).getText().toString();
    }

    private void click(int widgetId, int viewId) {
        view(widgetId, viewId).performClick();
        idle();
    }

    /** Runs the refresh request a widget made, as the system would start the service. */
    private void runWidgetService() {
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(WidgetService.class.getName(), intent.getComponent().getClassName());
        // startId 1 with no flags, as for a first start.
        Robolectric.buildService(WidgetService.class, intent).create().startCommand(0, 1);
        // Done when the last added widget is no longer refreshing and the requested address has
        // cached weather.
        TestSupport.waitUntil(() -> !WidgetHelper.isWidgetRefreshing(widgetCount)
                && ApplicationModules.getInstants().getWeatherData(app, intent.getStringExtra("ADDRESS_ID")) != null, 10000, 10);
        idle();
    }

    private void sendAction(Class size, int widgetId, String action) {
        app.sendBroadcast(new Intent(app, size).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)
                .putExtra("com.ralbevik.weatherapps2019WIDGET_ACTION", "com.ralbevik.weatherapps2019" + action));
        idle();
    }

    private List<String> rowTexts(RemoteViewsService.RemoteViewsFactory rows) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < rows.getCount(); i++) {
            // apply with no parent inflates the row on its own.
            View row = rows.getViewAt(i).apply(app, null);
            texts.add(((TextView) row.findViewById(R.id.tv_day_item_widget_hourly)).getText().toString());
        }
        return texts;
    }

    /** The short names of five days of the weather from the first, in its place's zone. */
    private static List<String> dayNames(WeatherEntity weather, int first) {
        List<String> names = new ArrayList<>();
        for (int i = first; i < first + 5; i++) {
            // Days are named in the place's zone, because a day's start time can fall on a
            // different weekday elsewhere.
            names.add(at(weather.getDaily().getData().get(i).getTime() * 1000L, "EEE", weather.getTimezone()));
        }
        return names;
    }

    private int backgroundAlpha(int widgetId) {
        ImageView background = (ImageView) view(widgetId, R.id.iv_background_widget);
        // The top byte of an ARGB pixel is its alpha. The unsigned shift keeps 255 from turning
        // negative.
        return ((BitmapDrawable) background.getDrawable()).getBitmap().getPixel(0, 0) >>> 24;
    }

    /** The text shows the time in the zone now, or a minute ago if the minute turned since. */
    private static void assertShows(String pattern, String zone, String text) {
        long now = System.currentTimeMillis();
        // endsWith allows text before the time. The previous minute is accepted in case the minute
        // turned after the widget drew.
        assertTrue(text, text.endsWith(at(now, pattern, zone)) || text.endsWith(at(now - 60000, pattern, zone)));
    }

    private static String at(long millis, String pattern, String zone) {
        // Both sides of each comparison use the default locale, so day names match.
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setTimeZone(TimeZone.getTimeZone(zone));
        return format.format(new Date(millis));
    }

    private static void idle() {
        // Runs only what is due now; the clock does not move.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The host's partial update, which Robolectric's widget manager lacks: applied over the shown views. */
    @Implements(AppWidgetManager.class)
    public static class PartialUpdateHost extends ShadowAppWidgetManager {
        @Implementation
        protected void partiallyUpdateAppWidget(int appWidgetId, RemoteViews views) {
            // An update for a widget not yet shown is dropped, since there are no views to apply
            // it over.
            if (getViewFor(appWidgetId) != null) {
                views.reapply(RuntimeEnvironment.getApplication(), getViewFor(appWidgetId));
            }
        }
    }
}
