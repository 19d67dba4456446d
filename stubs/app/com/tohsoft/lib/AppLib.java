// Stand-in for the maker's library com.tohsoft.lib, not served by any registry: the exit dialog
// that asks whether to leave the app and records the answer, which MainActivity polls through
// isExitConfirmed(). Written from the callers.
package com.tohsoft.lib;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * Exit dialog and the app's language.
 */
public class AppLib {
    /** The app's language code, set by the app at start. */
    public static String language;

    private static boolean exitConfirmed;

    public static boolean isExitConfirmed() {
        return exitConfirmed;
    }

    public static void setExitConfirmed(boolean confirmed) {
        exitConfirmed = confirmed;
    }

    /**
     * Shows a dialog asking to exit the app; Yes records the exit as confirmed. The dialog type and
     * config are not used by this stand-in. Returns true because the dialog was shown.
     */
    public static boolean showExitDialog(Activity activity, int dialogType, ExitDialogConfig config, String appName) {
        new AlertDialog.Builder(activity)
                .setTitle(appName)
                .setMessage("Do you want to exit " + appName + "?")
                .setPositiveButton("Yes", (dialog, which) -> setExitConfirmed(true))
                .setNegativeButton("No", (dialog, which) -> dialog.cancel())
                .show();
        return true;
    }
}
