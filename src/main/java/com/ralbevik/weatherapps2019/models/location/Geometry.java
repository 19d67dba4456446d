/*
 * Wraps one Location set in the constructor; it is never replaced afterwards.
 */
package com.ralbevik.weatherapps2019.models.location;

/**
 * Holds an address's coordinates.
 */
public class Geometry {
    private Location location;

    public Geometry(Location location) {
        this.location = location;
    }

    public Location getLocation() {
        return location;
    }
}
