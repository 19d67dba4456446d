package com.ralbevik.weatherapps2019.utils;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.provider.AlarmClock;
import android.provider.CalendarContract;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.text.Layout;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.ralbevik.weatherapps2019.BaseApplication;
import com.ralbevik.weatherapps2019.R;
import com.ralbevik.weatherapps2019.database.PreferenceHelper;
import com.ralbevik.weatherapps2019.models.LiveBackgroundRes;
import com.ralbevik.weatherapps2019.models.Precipitation;
import com.ralbevik.weatherapps2019.models.Pressure;
import com.ralbevik.weatherapps2019.models.WindSpeed;
import com.ralbevik.weatherapps2019.models.weather.WeatherEntity;
import com.ralbevik.weatherapps2019.widgets.transparent.WidgetTransparentProvider_4x1;
import com.ralbevik.weatherapps2019.widgets.transparent.WidgetTransparentProvider_4x2;
import com.ralbevik.weatherapps2019.widgets.transparent.WidgetTransparentProvider_4x3;
import com.ralbevik.weatherapps2019.widgets.transparent.WidgetTransparentProvider_4x4;
import com.ralbevik.weatherapps2019.widgets.transparent.WidgetTransparentProvider_5x1;
import com.ralbevik.weatherapps2019.widgets.transparent.WidgetTransparentProvider_5x2;
import com.ralbevik.weatherapps2019.widgets.transparent.WidgetTransparentProvider_5x3;
import com.ralbevik.weatherapps2019.widgets.transparent.WidgetTransparentProvider_5x4;
import com.utility.DebugLog;
import com.utility.SharedPreference;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Static helpers shared by the screens and the widgets: unit conversions (the forecast gives
 * Fahrenheit, mph, hPa and inches), icons and texts for forecast values, dates, settings switches
 * and widget updates.
 */
public class WeatherUtils {

    /**
     * updateAllWidgets walks only this list, so a new widget size must be added here to be
     * refreshed after a setting change.
     */
    private static final Class[] WIDGET_PROVIDERS = {
            WidgetTransparentProvider_4x1.class, WidgetTransparentProvider_4x2.class,
            WidgetTransparentProvider_4x3.class, WidgetTransparentProvider_4x4.class,
            WidgetTransparentProvider_5x1.class, WidgetTransparentProvider_5x2.class,
            WidgetTransparentProvider_5x3.class, WidgetTransparentProvider_5x4.class
    };

    // Units

    public static double fahrenheitToCelsius(double fahrenheit) {
        // The subtraction happens first, in double, so 5 / 9 never becomes integer division: 212
        // gives 100, 50 gives 10.
        return (fahrenheit - 32) * 5 / 9;
    }

    public static boolean isFahrenheit(Context context) {
        // The setting is kept as text. Anything but "true" in any case, null included, reads as
        // false, so an unset setting means Celsius.
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", context));
    }

    public static boolean is12HourFormat(Context context) {
        // Anything but "true", null included, reads as false, so an unset setting means the
        // 24-hour clock.
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", context));
    }

    // A Fahrenheit value in the chosen unit, rounded, with a degree sign
    public static String formatTemperature(Context context, double fahrenheit) {
        // Math.round rounds halves up: 72°F shown as Celsius is 22.2, giving "22°". 72.5°F shown
        // as Fahrenheit gives "73°".
        return Math.round(isFahrenheit(context) ? fahrenheit : fahrenheitToCelsius(fahrenheit)) + "°";
    }

    // inches -> millimetres
    public static double convertToMillimeter(double inches) {
        // 2 in gives 50.8 mm.
        return inches * 25.4;
    }

    // hPa -> mmHg
    public static double convertToMmHg(double hPa) {
        // 1013.25 hPa gives about 760 mmHg.
        return hPa * 0.750062;
    }

    // hPa -> inHg
    public static double convertToInHg(double hPa) {
        // 1013.25 hPa gives about 29.92 inHg.
        return hPa * 0.02953;
    }

    // mph -> km/h
    public static double convertToKmh(double mph) {
        // 10 mph gives about 16.09 km/h.
        return mph * 1.609344;
    }

    // mph -> m/s
    public static double convertToMs(double mph) {
        // 10 mph gives about 4.47 m/s.
        return mph * 0.44704;
    }

    // mph -> knots
    public static double convertToKnot(double mph) {
        // 10 mph gives about 8.69 knots.
        return mph * 0.868976;
    }

    // mph -> ft/s
    public static double convertToFts(double mph) {
        // 10 mph gives about 14.67 ft/s.
        return mph * 1.466667;
    }

    public static String formatUnit(Context context, WindSpeed unit) {
        // Switching on a null enum throws NullPointerException. Every value not named here gets
        // the ft/s text.
        switch (unit) {
            case Mph:
                return context.getString(R.string.distance_mi);
            case Kmh:
                return context.getString(R.string.distance_km);
            case Ms:
                return context.getString(R.string.distance_ms);
            case Knot:
                return context.getString(R.string.distance_knot);
            default:
                return context.getString(R.string.distance_fts);
        }
    }

    public static String formatUnit(Context context, Pressure unit) {
        // A null unit throws NullPointerException. Every value not named here gets the mbar text.
        switch (unit) {
            case mmHg:
                return context.getString(R.string.unit_mmHg);
            case inHg:
                return context.getString(R.string.unit_inHg);
            case hPa:
                return context.getString(R.string.unit_hPa);
            default:
                return context.getString(R.string.unit_mbar);
        }
    }

    public static String formatUnit(Context context, Precipitation unit) {
        // Only Precipitation.in gives inches; every other value, null included, gives millimetres.
        return context.getString(unit == Precipitation.in ? R.string.unit_in : R.string.unit_mm);
    }

    // Icons and texts

    // Icon for a forecast icon name; unknown names show the cloudy icon
    public static int getIconResource(String icon) {
        // A switch on a null String throws NullPointerException, so null is handled before it.
        if (icon == null) {
            return R.drawable.ic_weather_cloudy;
        }
        switch (icon) {
            case "clear-day":
                return R.drawable.ic_weather_clear_day;
            case "clear-night":
                return R.drawable.ic_weather_clear_night;
            case "rain":
                return R.drawable.ic_weather_rain;
            case "snow":
                return R.drawable.ic_weather_snow;
            case "sleet":
                return R.drawable.ic_weather_sleet;
            case "wind":
                return R.drawable.ic_weather_wind;
            case "fog":
                return R.drawable.ic_weather_fog;
            case "partly-cloudy-day":
                return R.drawable.ic_weather_partly_cloudy_day;
            case "partly-cloudy-night":
                return R.drawable.ic_weather_partly_cloudy_night;
            default:
                return R.drawable.ic_weather_cloudy;
        }
    }

    /**
     * Icon for a forecast icon name; with checkHumid a summary mentioning "Humid" shows the
     * humidity icon, as on the widgets.
     */
    public static int getWeatherIcon(String summary, String icon, boolean checkHumid) {
        // contains is case-sensitive, so only "Humid" with a capital H matches.
        if (checkHumid && summary != null && summary.contains("Humid")) {
            return R.drawable.humidity;
        }
        return getIconResource(icon);
    }

    public static int getPrecipTypeIcon(String type) {
        // Comparing from the literal side lets a null type through; it falls to the rain icon.
        if ("snow".equals(type)) {
            return R.drawable.ic_precip_snow;
        }
        if ("sleet".equals(type)) {
            return R.drawable.ic_precip_sleet;
        }
        return R.drawable.ic_precip_rain;
    }

    // Name of a precipitation type; no type (a dry hour) reads as rain
    public static String getPrecipTypeText(Context context, String type) {
        if ("snow".equals(type)) {
            return context.getString(R.string.precip_snow);
        }
        if ("sleet".equals(type)) {
            return context.getString(R.string.precip_sleet);
        }
        return context.getString(R.string.precip_rain);
    }

    // The forecast already gives the summary in the request's language, so it is shown as it is
    public static String getSummaryText(String summary, Context context) {
        // Null becomes "" so the result can go straight into a TextView.
        return summary == null ? "" : summary;
    }

    public static String getHourSummary(String summary, Context context) {
        return getSummaryText(summary, context);
    }

    public static String getDaySummary(String summary, Context context) {
        return getSummaryText(summary, context);
    }

    // Low (0-2), Moderate (3-5), High (6-7), Very high (8-10), Extreme (11+)
    public static String getUvIndexLevel(Context context, double uvIndex) {
        // The array needs at least 5 entries in this order. Negative values read as Low, 2.9 is
        // still Low and 3 is Moderate.
        String[] levels = context.getResources().getStringArray(R.array.uv_index_levels);
        if (uvIndex < 3) {
            return levels[0];
        } else if (uvIndex < 6) {
            return levels[1];
        } else if (uvIndex < 8) {
            return levels[2];
        } else if (uvIndex < 11) {
            return levels[3];
        }
        return levels[4];
    }

    // "6 (High)"
    public static String getUvIndexText(Context context, double uvIndex) {
        // The cast truncates, 6.9 gives "6 (High)". The level is taken from the unrounded value.
        return (int) uvIndex + " (" + getUvIndexLevel(context, uvIndex) + ")";
    }

    // The moon phase 0..1 (0 new, 0.25 first quarter, 0.5 full, 0.75 last quarter) as one of 8 phases
    private static int getMoonPhaseIndex(double moonPhase) {
        // Each index covers an eighth centred on its phase. 0.3 * 8 = 2.4 gives 2, first quarter.
        // 0.97 * 8 rounds to 8, and % 8 wraps it to 0, new moon.
        return (int) Math.round(moonPhase * 8) % 8;
    }

    public static int getMoonPhaseIcon(double moonPhase) {
        // This order must match the order of R.array.moon_phase_names.
        switch (getMoonPhaseIndex(moonPhase)) {
            case 0:
                return R.drawable.ic_moon_new;
            case 1:
                return R.drawable.ic_moon_waxing_crescent;
            case 2:
                return R.drawable.ic_moon_first_quarter;
            case 3:
                return R.drawable.ic_moon_waxing_gibbous;
            case 4:
                return R.drawable.ic_moon_full;
            case 5:
                return R.drawable.ic_moon_waning_gibbous;
            case 6:
                return R.drawable.ic_moon_last_quarter;
            default:
                return R.drawable.ic_moon_waning_crescent;
        }
    }

    public static String getMoonPhaseName(double moonPhase, Context context) {
        // The array needs 8 entries in the same order as getMoonPhaseIcon.
        return context.getResources().getStringArray(R.array.moon_phase_names)[getMoonPhaseIndex(moonPhase)];
    }

    // Compass point (N, NE, ... NW) of a bearing in degrees
    public static String getWindDirection(double bearing, Context context) {
        // The double modulo brings negative bearings into 0..360, so -45 becomes 315. 350 / 45
        // rounds to 8, and % 8 turns it back to 0, north. The array needs 8 entries in 45° steps
        // starting at north.
        int index = (int) Math.round((((bearing % 360) + 360) % 360) / 45) % 8;
        return context.getResources().getStringArray(R.array.wind_directions)[index];
    }

    // Dates and times

    /**
     * The user's date pattern: the "DATE_FORMAT" setting; when it is unset or "SYSTEM_DATE_FORMAT",
     * the system's date pattern, else the first of DateFormats.formats.
     */
    public static String getDateFormat(Context context) {
        String format = SharedPreference.getString(context, "DATE_FORMAT", "");
        if (TextUtils.isEmpty(format) || format.equals("SYSTEM_DATE_FORMAT")) {
            format = Settings.System.getString(context.getContentResolver(), Settings.System.DATE_FORMAT);
            if (TextUtils.isEmpty(format)) {
                format = DateFormats.formats[0];
            }
        }
        return format;
    }

    public static String formatDate(long millis, String timeZoneId, String pattern) {
        // Each call gets its own formatter, because SimpleDateFormat keeps state and is not
        // thread-safe.
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        // TimeZone.getTimeZone gives GMT for an id it does not know.
        format.setTimeZone(TimeZone.getTimeZone(timeZoneId));
        return format.format(new Date(millis));
    }

    // Day name and date ("Monday, 05/12/2019") of a time in seconds, in the zone timeZone
    public static String formatDay(long timeSeconds, String timeZone, Context context) {
        // formatDate takes milliseconds, so the seconds are multiplied by 1000.
        return formatDate(timeSeconds * 1000L, timeZone, "EEEE, " + getDateFormat(context));
    }

    // Device time zone
    public static String formatTime(long millis, String pattern) {
        // Unlike formatDate, this uses the device's default zone.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    // Parsing and files

    /**
     * Parses a forecast reply and stamps it with the time it was received. Returns null for a reply
     * that is not forecast JSON.
     */
    public static WeatherEntity parseWeatherEntity(String json) {
        try {
            // Gson returns null for empty input, hence the null check before stamping.
            WeatherEntity weatherEntity = new Gson().fromJson(json, WeatherEntity.class);
            if (weatherEntity != null) {
                // The stamp is in milliseconds of wall-clock time.
                weatherEntity.setUpdatedTime(System.currentTimeMillis());
            }
            return weatherEntity;
        } catch (JsonSyntaxException e) {
            DebugLog.loge(e);
            return null;
        }
    }

    // Text of a file in assets, or null when it cannot be read
    public static String readAssetFile(Context context, String name) {
        // Try-with-resources closes the stream on success and on failure. The whole file is read
        // into memory.
        try (InputStream input = context.getAssets().open(name)) {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            // read returns -1 at the end and may fill only part of the buffer, so only count bytes
            // are written.
            while ((count = input.read(buffer)) != -1) {
                output.write(buffer, 0, count);
            }
            // The bytes are decoded as UTF-8.
            return output.toString("UTF-8");
        } catch (IOException e) {
            DebugLog.loge(e);
            return null;
        }
    }

    public static boolean isEmpty(Collection<?> collection) {
        // Null counts as empty.
        return collection == null || collection.isEmpty();
    }

    // True when the text is cut off with an ellipsis (the view must have been laid out)
    public static boolean isTextTruncated(TextView textView) {
        // The layout is null until the view has been laid out; that reads as not truncated.
        Layout layout = textView.getLayout();
        if (layout == null) {
            return false;
        }
        int lines = layout.getLineCount();
        // Only the last line is checked, since that is the line maxLines ellipsizes. lines > 0
        // avoids asking for line -1.
        return lines > 0 && layout.getEllipsisCount(lines - 1) > 0;
    }

    // Background

    public static boolean isLiveBackgroundEnabled() {
        // Reads through the application instance, so it needs no caller context. Unset means off.
        return SharedPreference.getBoolean(BaseApplication.getInstance(), "KEY_LIVE_BACKGROUND_ENABLE", false);
    }

    // Background picture for a forecast icon name (or "DEFAULT_BACKGROUND")
    public static int getBackgroundResByName(String name) {
        return WeatherIconMapper.getBackgroundResource(name);
    }

    // Colour and clip of the live background for a forecast icon name; others get the cloudy ones
    public static LiveBackgroundRes getLiveBackgroundRes(String name, Context context) {
        int colorRes;
        int videoRes;
        // Null becomes "" because a switch on null throws; "" falls to the cloudy default.
        switch (name == null ? "" : name) {
            case "clear-day":
                colorRes = R.color.color_live_clear_day;
                videoRes = R.raw.clip_clear_day;
                break;
            case "clear-night":
            // The partly cloudy night uses the clear night clip and colour.
            case "partly-cloudy-night":
                colorRes = R.color.color_live_clear_night;
                videoRes = R.raw.clip_clear_night;
                break;
            case "rain":
            // Sleet uses the rain clip and colour.
            case "sleet":
                colorRes = R.color.color_live_rain;
                videoRes = R.raw.clip_rain;
                break;
            case "snow":
                colorRes = R.color.color_live_snow;
                videoRes = R.raw.clip_snow;
                break;
            default:
                colorRes = R.color.color_live_cloudy;
                videoRes = R.raw.clip_cloudy;
                break;
        }
        // The colour is resolved here, so the result holds the colour value itself and not the
        // resource id.
        return new LiveBackgroundRes(ContextCompat.getColor(context, colorRes), videoRes);
    }

    public static void setBackgroundImage(Activity activity, int drawableRes, ImageView imageView) {
        imageView.setBackground(ContextCompat.getDrawable(activity, drawableRes));
    }

    // Whether a detail screen covers the pager
    public static void setSubScreenOpened(Context context, boolean opened) {
        SharedPreference.setBoolean(context, "KEY_SUB_SCREEN_OPENED", opened);
    }

    // Switches and permissions

    public static boolean isOngoingNotificationEnabled(Context context) {
        return SharedPreference.getBoolean(context, "KEY_ONGOING_NOTIFICATION_ENABLE", false);
    }

    // The app has no daily notification
    public static boolean isDailyNotificationEnabled(Context context) {
        return false;
    }

    // The app has no weather alerts
    public static boolean isWeatherAlertEnabled(Context context) {
        return false;
    }

    public static boolean isLockScreenEnabled(Context context) {
        return PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", context);
    }

    public static boolean canDrawOverlays(Context context) {
        // Before API 23 the overlay permission is granted at install, so it counts as held.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(context);
        }
        return true;
    }

    // Opens the system screen for drawing over other apps; the answer comes back as request 1102
    public static void requestOverlayPermission(Activity activity) {
        // The "package:" Uri opens the setting for this app instead of the list of all apps. The
        // caller's result handling must use 1102.
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + activity.getPackageName()));
        activity.startActivityForResult(intent, 1102);
    }

    public static boolean isLocationServiceEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Either GPS or network location being on is enough.
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    // Failed ad loads are retried (MainActivity bounds the retries)
    public static boolean shouldRetryAds() {
        return true;
    }

    // The ongoing notification shows the temperature, so it is redrawn when units change
    public static boolean needsRestart(Context context) {
        return isOngoingNotificationEnabled(context);
    }

    // Redraws what shows weather outside the app's screens after a unit change
    public static void refreshWeather(Context context) {
        updateAllWidgets(context);
    }

    // Widgets

    public static boolean canUpdateWidgets(Context context) {
        return AppWidgetManager.getInstance(context) != null;
    }

    // Sends APPWIDGET_UPDATE to every placed widget of the 8 providers
    public static void updateAllWidgets(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        for (Class provider : WIDGET_PROVIDERS) {
            ComponentName component = new ComponentName(context, provider);
            int[] ids = manager.getAppWidgetIds(component);
            // Sizes with no placed widget get no broadcast.
            if (ids.length > 0) {
                sendWidgetUpdate(context, component, ids);
            }
        }
    }

    // Sends APPWIDGET_UPDATE for one widget to its own provider
    public static void updateWidget(Context context, int appWidgetId) {
        // An id no longer bound to a widget gives null info, and nothing is sent.
        AppWidgetProviderInfo info = AppWidgetManager.getInstance(context).getAppWidgetInfo(appWidgetId);
        if (info != null) {
            sendWidgetUpdate(context, info.provider, new int[]{appWidgetId});
        }
    }

    private static void sendWidgetUpdate(Context context, ComponentName provider, int[] appWidgetIds) {
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        intent.setComponent(provider);
        // A data Uri naming the provider keeps the update from reaching the other providers'
        // APPWIDGET_UPDATE filters (Robolectric delivers by filter as well as by component).
        intent.setData(Uri.fromParts("widget", provider.getClassName(), null));
        // AppWidgetProvider reads the ids from this extra to call onUpdate.
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
        context.sendBroadcast(intent);
    }

    // Makes the widget's daily and hourly lists reload their rows
    public static void notifyWidgetDataChanged(Context context, int appWidgetId) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        // Both lists are notified for each widget.
        manager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.widget_daily_list);
        manager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.widget_hourly_list);
    }

    // Calendar app at today
    public static void openCalendar(Context context) {
        // The calendar's time Uri takes a moment in milliseconds.
        Uri.Builder builder = CalendarContract.CONTENT_URI.buildUpon().appendPath("time");
        ContentUris.appendId(builder, System.currentTimeMillis());
        startFromWidget(context, new Intent(Intent.ACTION_VIEW).setData(builder.build()));
    }

    // The clock app's alarms
    public static void openAlarm(Context context) {
        startFromWidget(context, new Intent(AlarmClock.ACTION_SHOW_ALARMS));
    }

    private static void startFromWidget(Context context, Intent intent) {
        // Starting an activity from a context that is not an Activity, such as a widget's
        // receiver, needs FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            DebugLog.loge(e);
        }
    }
}
