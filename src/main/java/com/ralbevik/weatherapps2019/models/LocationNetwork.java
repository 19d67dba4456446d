/*
 * Holds the city, country and coordinates of the IP-location reply; no constructor or setter fills
 * them, so a parser writing fields directly must.
 */
package com.ralbevik.weatherapps2019.models;

/**
 * The IP-location reply (only the fields the app reads).
 */
public class LocationNetwork {
    private String city;
    private String country;
    private double latitude;
    private double longitude;

    public String getCity() {
        return city;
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
