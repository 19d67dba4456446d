/*
 * Base class for the home-screen weather widgets. Subclasses supply the layout, the row count and
 * the drawing of each widget; this class handles the shared lifecycle, click wiring and helpers.
 * onUpdate loads unit preferences into the shared tempUnit and timeFormat fields, then calls
 * updateWidgetById for each id, so subclasses can read those fields during drawing. Clicks become
 * broadcasts from createActionIntent back to the concrete subclass, carrying an action extra that
 * onReceive dispatches to paging, refresh, list paging, calendar, alarm or settings.
 * onAppWidgetOptionsChanged stores the widget's max height per row count in preferences, and the
 * isRowHeight checks later compare that stored height with fixed thresholds.
 */
package com.ralbevik.weatherapps2019.widgets.base;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.ralbevik.weatherapps2019.MainActivity;
import com.ralbevik.weatherapps2019.R;
import com.ralbevik.weatherapps2019.activities.SettingActivity;
import com.ralbevik.weatherapps2019.custom.BlurBitmapDrawable;
import com.ralbevik.weatherapps2019.database.ApplicationModules;
import com.ralbevik.weatherapps2019.utils.AppUtils;
import com.ralbevik.weatherapps2019.utils.LocaleHelper;
import com.ralbevik.weatherapps2019.utils.TimeFormatter;
import com.ralbevik.weatherapps2019.utils.WeatherIconMapper;
import com.ralbevik.weatherapps2019.utils.WeatherUtils;
import com.ralbevik.weatherapps2019.models.Event;
import com.ralbevik.weatherapps2019.models.WindSpeed;
import com.ralbevik.weatherapps2019.models.location.Address;
import com.ralbevik.weatherapps2019.models.weather.WeatherEntity;
import com.ralbevik.weatherapps2019.service.WidgetService;
import com.ralbevik.weatherapps2019.widgets.AddressLoader;
import com.ralbevik.weatherapps2019.widgets.WidgetHelper;
import com.ralbevik.weatherapps2019.widgets.WidgetSettings;
import com.ralbevik.weatherapps2019.widgets.hourly.WidgetHourlyService;
import com.ralbevik.weatherapps2019.widgets.transparent.WidgetTransparentDailyService;
import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import org.greenrobot.eventbus.EventBus;

import java.util.Calendar;
import java.util.TimeZone;

public abstract class BaseWidgetProvider extends AppWidgetProvider {

    // The flags of every intent that opens one of the app's screens from a widget.
    private static final int OPEN_ACTIVITY_FLAGS = Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
            | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK;

    /**
     * Temperature unit letter, "C" or "F", set by loadUnitPreferences at the start of each
     * onUpdate pass.
     */
    protected String tempUnit = "C";
    /**
     * Either "12h" or "24h". The empty views use "hh:mm a" only for "12h" and "HH:mm" otherwise.
     */
    protected String timeFormat = "12h";
    /**
     * Number of saved addresses, counted in onUpdate before any widget is drawn. It stays 0 until
     * then.
     */
    protected int addressCount;
    /**
     * Created on the first widget action in onReceive. openSettings is only reached from onReceive
     * after this has been set.
     */
    protected AddressLoader pager;


    public BaseWidgetProvider() {
        this.addressCount = 0;
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        // onEnabled runs when the first instance of this provider is placed. The auto-start event
        // is posted on the default bus only when AppUtils says the check applies.
        if (AppUtils.shouldCheckAutoStart(context)) {
            EventBus.getDefault().post(Event.CHECK_AUTO_START_MANAGER);
        }
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        // onDisabled runs when the last instance of this provider is removed, and posts the same
        // event under the same condition.
        if (AppUtils.shouldCheckAutoStart(context)) {
            EventBus.getDefault().post(Event.CHECK_AUTO_START_MANAGER);
        }
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        context = LocaleHelper.wrapContext(context);
        // The value is unboxed from Object, so the options must contain this key as an Integer.
        int maxHeight = (int) newOptions.get(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);
        // Each row count has its own preference key and large-layout threshold: 100, 224, 345 and
        // 468 for 1 to 4 rows. For example, a two-row widget reported at 230 stores 230 and turns
        // the large layout on, while 200 turns it off. Row counts outside 1 to 4 store nothing and
        // leave the flag unchanged. setLargeLayout takes no widget id, so the most recent resize
        // of any widget decides the flag.
        if (getRowCount() == 1) {
            SharedPreference.setInt(context, "APPWIDGET_MAX_HEIGHT_ONE_ROW", maxHeight);
            if (maxHeight >= 100) {
                WidgetHelper.setLargeLayout(context, true);
            } else {
                WidgetHelper.setLargeLayout(context, false);
            }
        } else if (getRowCount() == 2) {
            SharedPreference.setInt(context, "APPWIDGET_MAX_HEIGHT_TWO_ROW", maxHeight);
            if (maxHeight >= 224) {
                WidgetHelper.setLargeLayout(context, true);
            } else {
                WidgetHelper.setLargeLayout(context, false);
            }
        } else if (getRowCount() == 3) {
            SharedPreference.setInt(context, "APPWIDGET_MAX_HEIGHT_THREE_ROW", maxHeight);
            if (maxHeight >= 345) {
                WidgetHelper.setLargeLayout(context, true);
            } else {
                WidgetHelper.setLargeLayout(context, false);
            }
        } else if (getRowCount() == 4) {
            SharedPreference.setInt(context, "APPWIDGET_MAX_HEIGHT_FOUR_ROW", maxHeight);
            if (maxHeight >= 468) {
                WidgetHelper.setLargeLayout(context, true);
            } else {
                WidgetHelper.setLargeLayout(context, false);
            }
        }
        // Redraws every widget so the new layout flag and stored heights take effect right away.
        WeatherUtils.updateAllWidgets(context);
        DebugLog.loge("\n---------------\nRow: " + getRowCount() + "\nmaxHeight: " + maxHeight + "\n---------------");
    }

    /**
     * This is the lowest of three height bands, with thresholds 89, 198, 308 and 417 by row count.
     * It reads the height stored by onAppWidgetOptionsChanged and defaults to 1, so before any
     * resize it is false, except for 1 or 2 rows on one device-model prefix. A one-row widget at
     * 95 counts as reduced but not as enough, since 95 is below 100.
     */
    protected boolean isRowHeightReduced(Context context) {
        String model = Build.MODEL;
        if (getRowCount() == 1) {
            return SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_ONE_ROW", 1) >= 89 || model.startsWith("SM-G950F");
        } else if (getRowCount() == 2) {
            return SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_TWO_ROW", 1) >= 198 || model.startsWith("SM-G950F");
        } else if (getRowCount() == 3) {
            return SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_THREE_ROW", 1) >= 308;
        } else if (getRowCount() == 4) {
            return SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_FOUR_ROW", 1) >= 417;
        } else {
            return false;
        }
    }

    /**
     * These thresholds match the large-layout thresholds in onAppWidgetOptionsChanged. The result
     * therefore agrees with the large-layout decision last made for this row count.
     */
    protected boolean isRowHeightEnough(Context context) {
        if (getRowCount() == 1) {
            return SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_ONE_ROW", 1) >= 100;
        } else if (getRowCount() == 2) {
            return SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_TWO_ROW", 1) >= 224;
        } else if (getRowCount() == 3) {
            return SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_THREE_ROW", 1) >= 345;
        } else if (getRowCount() == 4) {
            return SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_FOUR_ROW", 1) >= 468;
        } else {
            return false;
        }
    }

    /**
     * The highest band uses 125, 270, 415 and 560. Each full threshold is above the enough and
     * reduced thresholds for the same row count, so a full height also passes both other checks.
     */
    protected boolean isRowHeightFull(Context context) {
        if (getRowCount() == 1) {
            return SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_ONE_ROW", 1) >= 125;
        } else if (getRowCount() == 2) {
            return SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_TWO_ROW", 1) >= 270;
        } else if (getRowCount() == 3) {
            return SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_THREE_ROW", 1) >= 415;
        } else if (getRowCount() == 4) {
            return SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_FOUR_ROW", 1) >= 560;
        } else {
            return false;
        }
    }

    /**
     * If the text from TimeFormatter already begins with the short day name, it is returned
     * unchanged. Otherwise the result is the day name, a comma and a space, then the date text,
     * trimmed at both ends.
     */
    protected String formatDateHeader(Context context, String zoneId) {
        StringBuilder builder = new StringBuilder();
        // The day name and the date are both formatted in zoneId.
        String dayName = WeatherUtils.formatDate(System.currentTimeMillis(), zoneId, "EEE");
        String dateText = TimeFormatter.formatDate(context, System.currentTimeMillis(), zoneId);
        // Prefix the short day name unless the formatted date already starts with it
        if (!dateText.startsWith(dayName)) {
            builder.append(dayName);
            builder.append(", ");
        }
        builder.append(dateText);
        return builder.toString().trim();
    }

    /**
     * Reads the unit preference (Kmh when unset) and converts through WeatherUtils. It rounds to a
     * whole number with Math.round, so 12.5 becomes 13, then appends a space and the unit label. A
     * stored value matching none of the four names falls to the last branch. That branch shows the
     * speed unconverted with the distance_mi label, so there the input is taken as already in that
     * unit.
     */
    public static String formatWindSpeed(Context context, double speed) {
        StringBuilder builder = new StringBuilder();
        if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Kmh.toString())) {
            builder.append(String.valueOf(Math.round(WeatherUtils.convertToKmh(speed))));
            builder.append(" ");
            builder.append(context.getString(R.string.distance_km));
        } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Ms.toString())) {
            builder.append(String.valueOf(Math.round(WeatherUtils.convertToMs(speed))));
            builder.append(" ");
            builder.append(context.getString(R.string.distance_ms));
        } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Knot.toString())) {
            builder.append(String.valueOf(Math.round(WeatherUtils.convertToKnot(speed))));
            builder.append(" ");
            builder.append(context.getString(R.string.distance_knot));
        } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Fts.toString())) {
            builder.append(String.valueOf(Math.round(WeatherUtils.convertToFts(speed))));
            builder.append(" ");
            builder.append(context.getString(R.string.distance_fts));
        } else {
            builder.append(String.valueOf(Math.round(speed)));
            builder.append(" ");
            builder.append(context.getString(R.string.distance_mi));
        }
        return builder.toString().trim();
    }

    /**
     * A summary containing "Humid" (case-sensitive) replaces the icon mapped from the code with
     * the humidity drawable. The summary must not be null.
     */
    protected int getWeatherIcon(String summary, String icon) {
        int iconRes = WeatherUtils.getIconResource(icon);
        if (summary.contains("Humid")) {
            iconRes = R.drawable.humidity;
        }
        return iconRes;
    }

    /**
     * Refreshes only when all three inputs are non-null, WidgetHelper allows a refresh for this
     * address, the network is connected, and the data is at least 30 minutes old (1,800,000 ms).
     * Math.abs makes an update time 30 minutes in the future count as stale too. For example, data
     * updated 45 minutes ago with the network up triggers requestRefresh.
     */
    protected void refreshIfStale(Context context, Address address, WeatherEntity weatherEntity) {
        if ((context != null) && (address != null) && (weatherEntity != null)) {
            boolean canRefresh = WidgetHelper.canRequestRefresh(ApplicationModules.getAddressId(address));
            if ((canRefresh) && (UtilsLib.isNetworkConnect(context)) && (Math.abs(System.currentTimeMillis() - weatherEntity.getUpdatedTime()) >= 30L * 60L * 1000L)) {
                requestRefresh(context, address);
            }
        }
    }

    /**
     * When the dark background setting is on, it replaces the icon-specific background for every
     * icon.
     */
    protected int getBackgroundRes(Context context, String icon) {
        int backgroundRes = WeatherIconMapper.getBackgroundResource(icon);
        if (SharedPreference.getBoolean(context, "KEY_DARK_BACKGROUND_ENABLE", false)) {
            backgroundRes = R.drawable.dark_widget_bg;
        }
        return backgroundRes;
    }

    // Offset in milliseconds, replaced by raw offset plus DST savings while daylight time is active
    protected int getTimeOffset(Address address, WeatherEntity weatherEntity) {
        int offset = 0;
        try {
            // The entity's offset is hours as text and may be fractional: "5.5" gives 5.5 ×
            // 3,600,000 = 19,800,000 ms. Text that is not a number, or null, throws, and the catch
            // returns 0.
            offset = (int) (Float.parseFloat(weatherEntity.getOffset()) * 60 * 60 * 1000);
            // The current address is checked against the device default zone; other addresses use
            // the entity's timezone id. The DST sum replaces the parsed offset only while that
            // zone is in daylight time now and the two differ. Otherwise the parsed offset is
            // returned as it is.
            if (address.isCurrentAddress) {
                if (TimeZone.getDefault().inDaylightTime(Calendar.getInstance().getTime())) {
                    if (offset != TimeZone.getDefault().getRawOffset() + TimeZone.getDefault().getDSTSavings()) {
                        return TimeZone.getDefault().getRawOffset() + TimeZone.getDefault().getDSTSavings();
                    }
                }
            } else if (TimeZone.getTimeZone(weatherEntity.getTimezone()).inDaylightTime(Calendar.getInstance().getTime())) {
                if (offset != TimeZone.getTimeZone(weatherEntity.getTimezone()).getRawOffset() + TimeZone.getTimeZone(weatherEntity.getTimezone()).getDSTSavings()) {
                    return TimeZone.getTimeZone(weatherEntity.getTimezone()).getRawOffset() + TimeZone.getTimeZone(weatherEntity.getTimezone()).getDSTSavings();
                }
            }
        } catch (Exception e) {
            DebugLog.loge(e);
            return 0;
        }
        return offset;
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // When updates are not allowed, nothing is drawn and the superclass is not called either.
        if (!WeatherUtils.canUpdateWidgets(context)) {
            return;
        }
        // Wrapping the context gives every string loaded during this pass the app's chosen locale.
        context = LocaleHelper.wrapContext(context);
        int i = appWidgetIds.length;
        // addressCount and the unit fields are set before the loop, so every updateWidgetById call
        // sees the same values.
        this.addressCount = ApplicationModules.getAddressList(context).size();
        loadUnitPreferences(context);
        int j = 0;
        while (j < i) {
            int appWidgetId = appWidgetIds[j];
            DebugLog.logd("appWidgetId: " + appWidgetId);
            // A failure in one widget is printed and the loop continues with the next id.
            try {
                updateWidgetById(context, appWidgetManager, appWidgetId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            j += 1;
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }


    /**
     * Wires every click target of a full widget view; address must not be null. Each action
     * PendingIntent comes from createActionIntent, so its action string includes the widget id and
     * stays separate per widget.
     */
    protected void bindClickIntents(Context context, RemoteViews remoteViews, int appWidgetId, Address address) {
        PendingIntent nextIntent = createActionIntent(context, appWidgetId, "com.ralbevik.weatherapps2019" + "WIDGET_NEXT");
        PendingIntent previousIntent = createActionIntent(context, appWidgetId, "com.ralbevik.weatherapps2019" + "WIDGET_PREVIOUS");
        PendingIntent refreshIntent = createActionIntent(context, appWidgetId, "com.ralbevik.weatherapps2019" + "WIDGET_REFRESH");
        // The animated refresh icon gets an action named "fake" that matches no branch in
        // onReceive. Tapping it while a refresh runs does nothing.
        PendingIntent fakeIntent = createActionIntent(context, 11, "fake");
        remoteViews.setOnClickPendingIntent(R.id.iv_next_widget, nextIntent);
        remoteViews.setOnClickPendingIntent(R.id.iv_previous_widget, previousIntent);
        remoteViews.setOnClickPendingIntent(R.id.iv_refresh_widget, refreshIntent);
        remoteViews.setOnClickPendingIntent(R.id.iv_refresh_widget_animation, fakeIntent);
        PendingIntent hourlyNextIntent = createActionIntent(context, appWidgetId, "com.ralbevik.weatherapps2019.WIDGET_HOURLY_NEXT");
        // The hourly and daily actions contain a dot before WIDGET_, and onReceive checks for the
        // same dot.
        PendingIntent dailyNextIntent = createActionIntent(context, appWidgetId, "com.ralbevik.weatherapps2019.WIDGET_DAILY_NEXT");
        // Taps on any row of the hourly or daily list broadcast these templates. They reach
        // onReceive as the list's next action for this widget.
        remoteViews.setPendingIntentTemplate(R.id.widget_hourly_list, hourlyNextIntent);
        remoteViews.setPendingIntentTemplate(R.id.widget_daily_list, dailyNextIntent);
        bindCalendarClicks(context, remoteViews, appWidgetId);
        Intent settingIntent = new Intent(context, SettingActivity.class);
        // The widget id as the action makes this settings PendingIntent distinct per widget, even
        // though the request code is shared.
        settingIntent.setAction(String.valueOf(appWidgetId));
        // The formatted address is the name MainActivity selects the page by.
        settingIntent.putExtra("KEY_LOCATION_WIDGET", address.getFormatted_address());
        settingIntent.setFlags(OPEN_ACTIVITY_FLAGS);
        // FLAG_UPDATE_CURRENT replaces the extras of a matching PendingIntent, so the location
        // name always reflects the latest bind.
        remoteViews.setOnClickPendingIntent(R.id.rl_widget, PendingIntent.getActivity(context, 134217728, settingIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        Intent mainIntent = new Intent(context, MainActivity.class);
        mainIntent.putExtra("OPEN_WIDGET_SETTINGS", "OPEN_WIDGET_SETTINGS");
        mainIntent.setFlags(OPEN_ACTIVITY_FLAGS);
        // This intent has no action, so it resolves to the same PendingIntent for every widget.
        // That works because its extras are identical.
        remoteViews.setOnClickPendingIntent(R.id.iv_widget_setting, PendingIntent.getActivity(context, 134217728, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        // The gear icon's visibility follows the widget setting on every bind.
        if (WidgetSettings.isSettingIconEnabled(context)) {
            remoteViews.setViewVisibility(R.id.iv_widget_setting, View.VISIBLE);
        } else {
            remoteViews.setViewVisibility(R.id.iv_widget_setting, View.GONE);
        }
    }

    /**
     * These two actions have no package prefix, and onReceive compares against the same bare
     * strings.
     */
    private void bindCalendarClicks(Context context, RemoteViews remoteViews, int appWidgetId) {
        PendingIntent calendarIntent = createActionIntent(context, appWidgetId, "WIDGET_OPEN_CALENDAR");
        PendingIntent alarmIntent = createActionIntent(context, appWidgetId, "WIDGET_OPEN_ALARM");
        remoteViews.setOnClickPendingIntent(R.id.tv_widget_date, calendarIntent);
        remoteViews.setOnClickPendingIntent(R.id.tv_widget_hour, alarmIntent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The superclass call comes first so standard widget broadcasts still reach onUpdate,
        // onEnabled and the other callbacks. After that, only intents carrying the action extra
        // are handled here.
        super.onReceive(context, intent);
        if (intent != null) {
            if (intent.getExtras() != null) {
                Bundle bundle = intent.getExtras();
                String widget_action = "";
                // Stays -1 when the broadcast carries no widget id.
                int appWidgetId = -1;
                if (bundle.containsKey("com.ralbevik.weatherapps2019" + "WIDGET_ACTION")) {
                    widget_action = String.valueOf(bundle.getString("com.ralbevik.weatherapps2019" + "WIDGET_ACTION", ""));
                }
                if (bundle.containsKey(AppWidgetManager.EXTRA_APPWIDGET_ID)) {
                    appWidgetId = bundle.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
                }
                if (!widget_action.isEmpty()) {
                    DebugLog.loge("[" + appWidgetId + "]: " + widget_action);
                    if (pager == null) {
                        pager = new AddressLoader();
                    }
                    if (widget_action.equals("com.ralbevik.weatherapps2019" + "WIDGET_NEXT")) {
                        // Paging is handled by AddressLoader, given the concrete widget class so
                        // it can redraw widgets of that type.
                        pager.showNext(context, appWidgetId, getWidgetClass());
                    }
                    if (widget_action.equals("com.ralbevik.weatherapps2019" + "WIDGET_PREVIOUS")) {
                        pager.showPrevious(context, appWidgetId, getWidgetClass());
                    }
                    if (widget_action.equals("com.ralbevik.weatherapps2019" + "WIDGET_REFRESH")) {
                        String addressIdWidget = WidgetHelper.getWidgetAddressId(context, appWidgetId);
                        // The address is marked as refreshing before the lookup, even when the
                        // widget has no address.
                        WidgetHelper.markAddressRefreshing(addressIdWidget);
                        DebugLog.loge("address_id: " + addressIdWidget);
                        // The address is looked up by the widget's saved index. When found, the
                        // widget is marked refreshing, the service is started, and the refresh
                        // icons are swapped at once.
                        Address address = pager.getAddress(context, WidgetHelper.getSavedAddressIndex(context, appWidgetId), appWidgetId);
                        if (address != null) {
                            WidgetHelper.setWidgetRefreshing(appWidgetId, ApplicationModules.getAddressId(address));
                            requestRefresh(context, address);
                            refreshWidgetViews(context, appWidgetId);
                        }
                    }
                    // The id is recorded as a string before the redraw, so the redraw of this one
                    // widget already sees it. The daily branch below follows the same order.
                    if (widget_action.equals("com.ralbevik.weatherapps2019" + ".WIDGET_HOURLY_NEXT")) {
                        WidgetHelper.hourlyNextWidgetIds.add(String.valueOf(appWidgetId));
                        WeatherUtils.updateWidget(context, appWidgetId);
                    }
                    if (widget_action.equals("com.ralbevik.weatherapps2019" + ".WIDGET_DAILY_NEXT")) {
                        WidgetHelper.dailyNextWidgetIds.add(String.valueOf(appWidgetId));
                        WeatherUtils.updateWidget(context, appWidgetId);
                    }
                    // With the calendar shortcut turned off in widget settings, a tap on the date
                    // opens this widget's settings instead. The alarm branch does the same for the
                    // clock.
                    if (widget_action.equals("WIDGET_OPEN_CALENDAR")) {
                        if (WidgetSettings.isOpenCalendarEnabled(context)) {
                            WeatherUtils.openCalendar(context);
                        } else {
                            openSettings(context, appWidgetId);
                        }
                    }
                    if (widget_action.equals("WIDGET_OPEN_ALARM")) {
                        if (WidgetSettings.isOpenAlarmEnabled(context)) {
                            WeatherUtils.openAlarm(context);
                        } else {
                            openSettings(context, appWidgetId);
                        }
                    }
                }
            }
        }
    }

    /**
     * Opens settings with the location name of the widget's current address, or an empty name when
     * there is none. OPEN_ACTIVITY_FLAGS includes FLAG_ACTIVITY_NEW_TASK, which starting an
     * activity from a receiver context requires. Any exception is printed, and the tap then has no
     * effect.
     */
    private void openSettings(Context context, int appWidgetId) {
        try {
            Address address = pager.getAddress(context, WidgetHelper.getSavedAddressIndex(context, appWidgetId), appWidgetId);
            Intent settingIntent = new Intent(context, SettingActivity.class);
            settingIntent.setAction(String.valueOf(appWidgetId));
            settingIntent.putExtra("KEY_LOCATION_WIDGET", address == null ? "" : address.getFormatted_address());
            settingIntent.setFlags(OPEN_ACTIVITY_FLAGS);
            context.startActivity(settingIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The view shown when a widget has no location. The date uses the device default zone, the
     * background uses the mapping for an empty icon code, and the clock follows timeFormat as set
     * by the last loadUnitPreferences. Only the date, clock and whole-widget taps are wired, and
     * the settings intent carries the widget id instead of a location name.
     */
    public RemoteViews buildEmptyView(Context context, int appWidgetId) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.view_widget_empty);
        remoteViews.setTextViewText(R.id.tv_location_not_found, context.getString(R.string.lbl_location_not_found));
        remoteViews.setTextViewText(R.id.tv_widget_date, formatDateHeader(context, TimeZone.getDefault().getID()));
        remoteViews.setImageViewResource(R.id.iv_background_widget_empty, getBackgroundRes(context, ""));
        if (timeFormat.equals("12h")) {
            remoteViews.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm a"));
        } else {
            remoteViews.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
        }
        bindCalendarClicks(context, remoteViews, appWidgetId);
        Intent settingIntent = new Intent(context, SettingActivity.class);
        settingIntent.setAction(String.valueOf(appWidgetId));
        settingIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        settingIntent.setFlags(OPEN_ACTIVITY_FLAGS);
        remoteViews.setOnClickPendingIntent(R.id.rl_widget, PendingIntent.getActivity(context, 134217728, settingIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        return remoteViews;
    }

    /**
     * Transparent variant of the empty view, with no background image. It also binds the full
     * click set for the address from WidgetSettings. The whole-widget click is set after
     * bindClickIntents, so this id-carrying settings intent replaces the one bound there.
     */
    public RemoteViews buildTransparentEmptyView(Context context, int appWidgetId) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.view_widget_transparent_empty);
        remoteViews.setTextViewText(R.id.tv_location_not_found, context.getString(R.string.lbl_location_not_found));
        remoteViews.setTextViewText(R.id.tv_widget_date, formatDateHeader(context, TimeZone.getDefault().getID()));
        if (timeFormat.equals("12h")) {
            remoteViews.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm a"));
        } else {
            remoteViews.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
        }
        bindCalendarClicks(context, remoteViews, appWidgetId);
        bindClickIntents(context, remoteViews, appWidgetId, WidgetSettings.getWidgetAddress(context));
        Intent settingIntent = new Intent(context, SettingActivity.class);
        settingIntent.setAction(String.valueOf(appWidgetId));
        settingIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        settingIntent.setFlags(OPEN_ACTIVITY_FLAGS);
        remoteViews.setOnClickPendingIntent(R.id.rl_widget, PendingIntent.getActivity(context, 134217728, settingIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        return remoteViews;
    }

    /**
     * Connects the daily and hourly lists to their RemoteViews services for this widget.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    protected void bindAdapters(Context context, RemoteViews remoteViews, int appWidgetId) {
        Intent intent = new Intent(context, WidgetTransparentDailyService.class);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // Setting the data to the intent's own URI makes the intents for different widget ids
        // unequal. Otherwise the system would treat intents that differ only in extras as the same
        // and reuse one adapter for every widget.
        intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
        remoteViews.setRemoteAdapter(R.id.widget_daily_list, intent);
        // The empty view is shown whenever the adapter returns no items.
        remoteViews.setEmptyView(R.id.widget_daily_list, R.id.tv_widget_daily_empty);
        Intent hourlyIntent = new Intent(context, WidgetHourlyService.class);
        hourlyIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        hourlyIntent.setData(Uri.parse(hourlyIntent.toUri(Intent.URI_INTENT_SCHEME)));
        remoteViews.setRemoteAdapter(R.id.widget_hourly_list, hourlyIntent);
        remoteViews.setEmptyView(R.id.widget_hourly_list, R.id.tv_widget_hourly_empty);
    }

    /**
     * Both gradient ends use the same color, so the background is a flat dark fill at the given
     * alpha, blurred with radius 50 and drawn into the bitmap. Only a missing resource is caught
     * and logged.
     */
    protected void setBackgroundAlpha(Context context, RemoteViews remoteViews, int appWidgetId, float alpha) {
        try {
            Drawable drawable = createGradient(context, R.color.dark, R.color.dark);
            // The alpha is the stored setting, 0 to 100, and maps to 0 to 255, so 50 rounds to 128.
            drawable.setAlpha(Math.round(255.0F * alpha / 100.0F));
            Bitmap bitmap = BlurBitmapDrawable.drawableToBitmap(drawable);
            Canvas canvas = new Canvas(bitmap);
            BlurBitmapDrawable bitmapDrawable = new BlurBitmapDrawable(bitmap);
            bitmapDrawable.setRadius(50.0F);
            bitmapDrawable.draw(canvas);
            remoteViews.setImageViewBitmap(R.id.iv_background_widget, bitmap);
        } catch (Resources.NotFoundException e) {
            DebugLog.loge(e);
        }
    }

    /**
     * Builds a left-to-right gradient between two color resources resolved through ContextCompat.
     */
    private GradientDrawable createGradient(Context context, int startColorRes, int endColorRes) {
        return new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{ContextCompat.getColor(context, startColorRes), ContextCompat.getColor(context, endColorRes)});
    }

    /**
     * Overwrites both shared fields from the current preferences, so every widget drawn in the
     * same pass uses one unit and time format.
     */
    protected void loadUnitPreferences(Context context) {
        if (WeatherUtils.is12HourFormat(context)) {
            timeFormat = "12h";
        } else {
            timeFormat = "24h";
        }
        if (WeatherUtils.isFahrenheit(context)) {
            tempUnit = "F";
        } else {
            tempUnit = "C";
        }
    }

    /**
     * The explicit target is getClass(), so the broadcast returns to the concrete subclass that
     * built the view. onReceive reads the action from the extra; the intent action is that name
     * with the widget id appended, so "WIDGET_OPEN_CALENDAR" for widget 42 gets action
     * "WIDGET_OPEN_CALENDAR42". This keeps PendingIntents distinct per widget and per action
     * despite request code 0. FLAG_RECEIVER_FOREGROUND delivers the broadcast at foreground
     * priority.
     */
    protected PendingIntent createActionIntent(Context context, int appWidgetId, String intentAction) {
        Intent intent = new Intent(context, getClass());
        intent.setFlags(Intent.FLAG_RECEIVER_FOREGROUND);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        intent.putExtra("com.ralbevik.weatherapps2019" + "WIDGET_ACTION", intentAction);
        intent.setAction(intentAction + String.valueOf(appWidgetId));
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Asks WidgetService to refresh one address, identified by its ApplicationModules id and
     * flagged with the refresh extra. Any exception is logged and no request is made.
     */
    protected void requestRefresh(Context context, Address address) {
        try {
            String addressId = ApplicationModules.getAddressId(address);
            DebugLog.loge("");
            Intent intent = new Intent(context, WidgetService.class);
            intent.putExtra("com.ralbevik.weatherapps2019" + "WIDGET_REFRESH", "com.ralbevik.weatherapps2019" + "WIDGET_REFRESH");
            intent.putExtra("ADDRESS_ID", addressId);
            WidgetService.start(context, intent);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    protected void refreshWidgetViews(Context context, int appWidgetId) {
        // The views are built from the layout alone and partially update the widget, so only the
        // refresh icons change.
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), getLayoutId(context));
        // isWidgetRefreshing reflects the setWidgetRefreshing call made just before this in
        // onReceive, so a refresh tap shows the animated icon at once.
        if (WidgetHelper.isWidgetRefreshing(appWidgetId)) {
            remoteViews.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
            remoteViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
        } else {
            remoteViews.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
        }
        AppWidgetManager.getInstance(context).partiallyUpdateAppWidget(appWidgetId, remoteViews);
    }

    /**
     * Used by refreshWidgetViews, so the layout must contain both refresh icon ids.
     */
    public abstract int getLayoutId(Context context);

    /**
     * Passed to AddressLoader when paging to the next or previous address.
     */
    public abstract Class getWidgetClass();

    /**
     * Called once per id in onUpdate inside a try, after the unit fields and addressCount are set.
     */
    public abstract void updateWidgetById(Context context, AppWidgetManager appWidgetManager, int appWidgetId);

    /**
     * Row counts 1 to 4 select the preference key and thresholds. Any other value makes every
     * isRowHeight check false, and a resize stores nothing.
     */
    public abstract int getRowCount();
}
