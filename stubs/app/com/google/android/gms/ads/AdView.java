// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), an ad service not had here:
// the API names the app uses, and ads never fill, so the app's retry and no-ad paths run.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/**
 * A banner view that stays empty: loadAd reports no fill.
 */
public class AdView extends View {
    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        AdRequest.failLater(adListener);
    }

    /**
     * Clears only the listener; the SDK also frees the ad.
     */
    public void destroy() {
        adListener = null;
    }
}
