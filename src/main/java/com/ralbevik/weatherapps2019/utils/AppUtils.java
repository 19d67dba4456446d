package com.ralbevik.weatherapps2019.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ralbevik.weatherapps2019.R;
import com.utility.SharedPreference;

/**
 * Auto-start: some makers stop apps from starting in the background unless the user allows it in
 * their own settings screen. The lock screen and the ongoing notification need that permission.
 */
public class AppUtils {

    private static final String KEY_AUTO_START_SEEN = "KEY_AUTO_START_SEEN";

    // Known auto-start settings screens (package, activity)
    private static final String[][] AUTO_START_SCREENS = {
            {"com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"},
            {"com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity"},
            {"com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"},
            {"com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"},
            {"com.oppo.safe", "com.oppo.safe.permission.startup.StartupAppListActivity"},
            {"com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity"},
            {"com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"},
            {"com.asus.mobilemanager", "com.asus.mobilemanager.entry.FunctionActivity"}
    };

    // The first auto-start screen this device has, or null
    private static Intent getAutoStartIntent(Context context) {
        for (String[] screen : AUTO_START_SCREENS) {
            Intent intent = new Intent().setComponent(new ComponentName(screen[0], screen[1]));
            // resolveActivity returns null when this package or activity is absent on the device.
            if (context.getPackageManager().resolveActivity(intent, 0) != null) {
                return intent;
            }
        }
        return null;
    }

    public static boolean hasAutoStartSetting(Context context) {
        return getAutoStartIntent(context) != null;
    }

    // The user has not confirmed the auto-start dialog yet (MainActivity shows its toolbar icon
    // where the maker's screen exists, else the drawer's row)
    public static boolean shouldShowEnableAutoStart(Context context) {
        // Defaults to false, so a fresh install shows the prompt.
        return !SharedPreference.getBoolean(context, KEY_AUTO_START_SEEN, false);
    }

    // Whether the auto-start warning must be checked again when widgets come or go
    public static boolean shouldCheckAutoStart(Context context) {
        // Devices without a maker's screen never need the check again.
        return hasAutoStartSetting(context);
    }

    /**
     * Asks to allow auto-start. Enable opens the maker's screen, marks the warning as seen and then
     * calls listener.
     */
    public static void showAutoStartDialog(Context context, MaterialDialog.SingleButtonCallback listener) {
        new MaterialDialog.Builder(context)
                .title(R.string.auto_start_title)
                .content(R.string.auto_start_message)
                .positiveText(R.string.auto_start_enable)
                .negativeText(R.string.auto_start_later)
                .onPositive((dialog, which) -> {
                    // Only the positive button sets this, and it is set even when no screen
                    // resolves. Later leaves the warning unseen.
                    SharedPreference.setBoolean(context, KEY_AUTO_START_SEEN, true);
                    Intent intent = getAutoStartIntent(context);
                    if (intent != null) {
                        context.startActivity(intent);
                    }
                    // Runs after the flag is set and the screen is opened. The negative button
                    // never calls the listener.
                    listener.onClick(dialog, which);
                })
                .build()
                .show();
    }
}
