package com.ralbevik.weatherapps2019.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the store page of the paid version. Nothing in this app is unlocked by it.
 */
public class ProVersionHelper {

    public static void openProVersion(Context context) {
        // The paid app's id is this app's package name plus ".pro".
        String proPackage = context.getPackageName() + ".pro";
        try {
            // NEW_TASK lets the store open from a context that is not an activity.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + proPackage))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            // No store app: the store's web page
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + proPackage))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
