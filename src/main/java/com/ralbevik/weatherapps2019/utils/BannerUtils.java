package com.ralbevik.weatherapps2019.utils;

import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;

/**
 * Moves the shared banner into a screen's banner container.
 */
public class BannerUtils {

    // The one banner view is taken from the screen that showed it before; nothing when none was loaded
    public static void addBanner(LinearLayout container, AdView banner) {
        // Already in this container, so there is nothing to do. Adding it again would throw.
        if (banner == null || banner.getParent() == container) {
            return;
        }
        // Detached from the previous screen's container first.
        if (banner.getParent() != null) {
            ((ViewGroup) banner.getParent()).removeView(banner);
        }
        container.addView(banner);
    }
}
