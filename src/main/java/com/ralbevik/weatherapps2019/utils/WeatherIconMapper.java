/*
 * Maps a forecast icon name to a background drawable, folding several names into one picture per
 * weather group. Null and unknown names get the default bg1; for example "partly-cloudy-night"
 * gives the clear-night picture.
 */
package com.ralbevik.weatherapps2019.utils;

import com.ralbevik.weatherapps2019.R;

/**
 * Background picture for a forecast icon name (clear-day, rain, ...); one per weather group.
 */
public class WeatherIconMapper {

    public static int getBackgroundResource(String icon) {
        // Needed because a switch on a null String throws NullPointerException.
        if (icon == null) {
            return R.drawable.bg1;
        }
        switch (icon) {
            case "clear-day":
                return R.drawable.bg_weather_clear_day;
            case "clear-night":
            case "partly-cloudy-night":
                return R.drawable.bg_weather_clear_night;
            case "cloudy":
            case "partly-cloudy-day":
            case "wind":
            case "fog":
                return R.drawable.bg_weather_cloudy;
            case "rain":
            case "sleet":
                return R.drawable.bg_weather_rain;
            case "snow":
                return R.drawable.bg_weather_snow;
            // Any name not listed, such as "hail", gets the default picture.
            default:
                return R.drawable.bg1;
        }
    }
}
