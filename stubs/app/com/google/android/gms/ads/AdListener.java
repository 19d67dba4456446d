// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), an ad service not had here:
// the API names the app uses, and ads never fill, so the app's retry and no-ad paths run.
package com.google.android.gms.ads;

/**
 * Ad event callbacks; every one is empty, subclasses override what they need.
 */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }

    public void onAdLeftApplication() {
    }

    public void onAdClicked() {
    }

    public void onAdImpression() {
    }
}
