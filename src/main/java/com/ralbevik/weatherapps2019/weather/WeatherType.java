package com.ralbevik.weatherapps2019.weather;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.ralbevik.weatherapps2019.weather.listener.TimeTickHandler;
import com.tohsoft.lib.ExitDialogConfig;

/**
 * The kinds of weather list and the state the screens share: ads, lock screen, time tick.
 */
public class WeatherType {
    public static final String DAILY = "DAILY";
    public static final String HOURLY = "HOURLY";

    /**
     * These static fields are shared by all screens and last as long as the process, not as long
     * as one activity.
     */
    public static AdView bannerAdView;
    public static AdView pageBannerAdView;
    public static AdView exitBannerAdView;
    public static InterstitialAd giftAd;
    public static boolean lockScreenClosed;
    public static TimeTickHandler timeTickHandler;
    public static ExitDialogConfig exitDialogConfig = new ExitDialogConfig();
    /**
     * How many detail screens have been opened.
     */
    public static int detailOpenCount;
}
