// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), an ad service not had here:
// the API names the app uses, and ads never fill, so the app's retry and no-ad paths run.
package com.google.android.gms.ads;

/**
 * Banner sizes in dp.
 */
public class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);
    public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
