package com.ralbevik.weatherapps2019.models;

/**
 * What the live background shows for one weather: a colour value and a raw video clip.
 */
public class LiveBackgroundRes {

    private int colorBackgroundRes;
    private int videoBackgroundRes;

    /**
     * The colour value comes first and the raw clip id second. Both are ints, so swapping them
     * still compiles.
     */
    public LiveBackgroundRes(int colorBackgroundRes, int videoBackgroundRes) {
        this.colorBackgroundRes = colorBackgroundRes;
        this.videoBackgroundRes = videoBackgroundRes;
    }

    // A colour value (not a resource id), ready for setBackgroundColor
    public int getColorBackgroundRes() {
        return colorBackgroundRes;
    }

    // Raw resource id of the clip
    public int getVideoBackgroundRes() {
        return videoBackgroundRes;
    }
}
