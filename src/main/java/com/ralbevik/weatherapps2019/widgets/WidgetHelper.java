package com.ralbevik.weatherapps2019.widgets;

import android.content.Context;

import com.utility.SharedPreference;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

/**
 * Per-widget state: the address each widget shows, the refresh throttle, the refreshing icons and
 * the widgets whose lists move to their next page on the next update.
 */
public class WidgetHelper {

    /**
     * One refresh request per address in this time; the 30-minute staleness rule stays in
     * BaseWidgetProvider.refreshIfStale.
     */
    private static final long REFRESH_INTERVAL = 60L * 1000L;

    /**
     * Holds widget ids as strings. The list factory removes its id when it advances, so one
     * request moves one page.
     */
    public static final Collection<String> hourlyNextWidgetIds = new HashSet<>();
    public static final Collection<String> dailyNextWidgetIds = new HashSet<>();

    /**
     * Held in memory only. After the process restarts, every address may request a refresh again
     * and no widget counts as refreshing.
     */
    private static final Map<String, Long> refreshRequestTimes = new HashMap<>();
    private static final Map<Integer, String> refreshingWidgets = new HashMap<>();

    public static int getSavedAddressIndex(Context context, int appWidgetId) {
        // A widget with no saved index starts at 0, the first address.
        return SharedPreference.getInt(context, "WIDGET_ADDRESS_INDEX_" + appWidgetId, 0);
    }

    public static void setSavedAddressIndex(Context context, int appWidgetId, int index) {
        SharedPreference.setInt(context, "WIDGET_ADDRESS_INDEX_" + appWidgetId, index);
    }

    public static String getWidgetAddressId(Context context, int appWidgetId) {
        return SharedPreference.getString(context, "WIDGET_ADDRESS_ID_" + appWidgetId, "");
    }

    public static void setWidgetAddressId(Context context, int appWidgetId, String addressId) {
        SharedPreference.setString(context, "WIDGET_ADDRESS_ID_" + appWidgetId, addressId);
    }

    public static boolean canRequestRefresh(String addressId) {
        Long time = refreshRequestTimes.get(addressId);
        // An address never requested may always refresh. If it was requested at t, a request at t
        // + 59 s is refused and one at t + 60 s is allowed.
        return time == null || System.currentTimeMillis() - time >= REFRESH_INTERVAL;
    }

    public static void markAddressRefreshing(String addressId) {
        refreshRequestTimes.put(addressId, System.currentTimeMillis());
    }

    public static void setWidgetRefreshing(int appWidgetId, String addressId) {
        // A widget waits for one address at a time. A later call replaces the earlier address.
        refreshingWidgets.put(appWidgetId, addressId);
    }

    public static boolean isWidgetRefreshing(int appWidgetId) {
        return refreshingWidgets.containsKey(appWidgetId);
    }

    /** Ends the refreshing state of every widget that waited for this address. */
    public static void clearWidgetRefreshing(String addressId) {
        // Removing through the values view drops the matching entries from the map itself.
        // addressId must not be null, since equals is called on it.
        Iterator<String> iterator = refreshingWidgets.values().iterator();
        while (iterator.hasNext()) {
            if (addressId.equals(iterator.next())) {
                iterator.remove();
            }
        }
    }

    public static void setLargeLayout(Context context, boolean largeLayout) {
        SharedPreference.setBoolean(context, "WIDGET_LARGE_LAYOUT", largeLayout);
    }
}
