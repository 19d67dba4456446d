package com.ralbevik.weatherapps2019.location;

/**
 * Receives the results of LocationHelper (implemented by BaseActivity).
 */
public interface LocationListener {

    /**
     * @param locationJson the lookup's reply, JSON with country_code, country, city, latitude,
     *                     longitude
     */
    void onLocationSuccess(LocationRequestType type, String locationJson, String weather);

    /**
     * For IP lookups, locationId is always 0 and message is the text to show the user.
     */
    void onLocationError(LocationRequestType type, int locationId, String message);
}
