package com.ralbevik.weatherapps2019.location;

/**
 * How a location was looked up.
 */
public enum LocationRequestType {
    /**
     * The type given to every result of requestLocationByIp, the only lookup LocationHelper makes.
     */
    CURRENT_LOCATION_IP
}
