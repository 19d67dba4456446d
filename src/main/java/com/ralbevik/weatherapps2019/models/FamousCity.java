package com.ralbevik.weatherapps2019.models;

/**
 * A well-known city offered on the my-locations screen (seeded from the asset Famous_Cities).
 */
public class FamousCity {
    /**
     * Only getters are declared, so app code never changes a city after it is read.
     */
    private String name;
    private String country;
    private double latitude;
    private double longitude;

    public String getName() {
        return name;
    }

    public String getCountry() {
        return country;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
