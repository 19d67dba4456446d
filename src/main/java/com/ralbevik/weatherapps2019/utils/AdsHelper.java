/*
 * Every ad is built the same way: unit id, listener, and size for banners, set on the view, then a
 * plain request sent at once. The gift interstitial instead posts its first load to the main
 * looper. addAdView moves a loaded banner into a container, detaching it from any earlier parent
 * first.
 */
package com.ralbevik.weatherapps2019.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.ralbevik.weatherapps2019.R;

/**
 * Creates and requests the app's ads (interstitials and banners).
 */
public class AdsHelper {

    public static AdRequest buildAdRequest(Context context) {
        // The context is not used; each ad gets the same plain request.
        return new AdRequest.Builder().build();
    }

    public static InterstitialAd loadInterstitialAd(Context context, String adUnitId, AdListener listener) {
        InterstitialAd interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(adUnitId);
        // The listener is set before loadAd, so it receives the load's callbacks.
        interstitialAd.setAdListener(listener);
        interstitialAd.loadAd(buildAdRequest(context));
        return interstitialAd;
    }

    public static AdView loadBannerAd(Context context, String adUnitId, AdListener listener) {
        return loadAdView(context, adUnitId, AdSize.BANNER, listener);
    }

    public static AdView loadMediumBannerAd(Context context, String adUnitId, AdListener listener) {
        return loadAdView(context, adUnitId, AdSize.MEDIUM_RECTANGLE, listener);
    }

    /**
     * Unit id and size must both be set before loadAd, which is why they come first.
     */
    private static AdView loadAdView(Context context, String adUnitId, AdSize adSize, AdListener listener) {
        AdView adView = new AdView(context);
        adView.setAdUnitId(adUnitId);
        adView.setAdSize(adSize);
        adView.setAdListener(listener);
        adView.loadAd(buildAdRequest(context));
        return adView;
    }

    /**
     * The gift interstitial. Its first request is posted, so it is made after the caller has set
     * its listener (MainActivity sets it right after this returns).
     */
    public static InterstitialAd createGiftAd(Context context) {
        InterstitialAd giftAd = new InterstitialAd(context);
        giftAd.setAdUnitId(context.getString(R.string.interstitial_gift));
        // Posting delays the load until the current main-thread work, including the caller setting
        // its listener, has finished.
        new Handler(Looper.getMainLooper()).post(() -> giftAd.loadAd(buildAdRequest(context)));
        return giftAd;
    }

    // Puts the banner in the middle of container; nothing when no banner was loaded
    public static void addAdView(RelativeLayout container, AdView adView) {
        if (adView == null) {
            return;
        }
        // A view can have only one parent, so adding it without this removal would throw.
        if (adView.getParent() != null) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Centred both ways in the container at its own size.
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        container.addView(adView, params);
    }
}
