package com.ralbevik.weatherapps2019.models.location;

/**
 * A place shown as a pager page: a saved address, the current location, or the ad page.
 */
public class Address {
    private String formatted_address;
    private Geometry geometry;
    private boolean isAdView;
    /**
     * A public field set by callers. The weather page passes it to the hourly detail screen.
     */
    public boolean isCurrentAddress;

    /**
     * Leaves geometry null until setGeometry. Without geometry the page never fetches weather.
     */
    public Address() {
    }

    /**
     * Used for ad page entries, which have no geometry and so never fetch weather.
     */
    public Address(String formatted_address, boolean isAdView) {
        this.formatted_address = formatted_address;
        this.isAdView = isAdView;
    }

    public boolean isAdView() {
        return isAdView;
    }

    public Geometry getGeometry() {
        return geometry;
    }

    public void setGeometry(Geometry geometry) {
        this.geometry = geometry;
    }

    public String getFormatted_address() {
        return formatted_address;
    }

    public void setFormatted_address(String formatted_address) {
        this.formatted_address = formatted_address;
    }
}
