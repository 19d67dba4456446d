package com.ralbevik.weatherapps2019;

/**
 * Build flags and the addresses of the two web services the app talks to.
 */
public class AppConfig {
    /**
     * This is the free build: nothing unlocks the pro version.
     */
    public static boolean isProVersion = false;
    /**
     * Ads are on in this free build. Like isProVersion, this is a non-final static, so its value
     * can be changed while the app runs.
     */
    public static boolean isAdsEnabled = true;

    /**
     * Forecast service; a request appends "lat,lon" (and ",time" for one day's hours). The key
     * part of the path is not part of this project. The tests and the start command point this
     * at a local server.
     */
    public static String WEATHER_API_URL = "https://api.darksky.net/forecast/API_KEY/";
    /**
     * IP geolocation service; the reply carries country_code, country, city, latitude, longitude.
     */
    public static String IP_LOCATION_URL = "https://ipwho.is/";
}
