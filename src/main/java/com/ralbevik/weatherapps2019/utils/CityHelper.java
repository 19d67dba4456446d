package com.ralbevik.weatherapps2019.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralbevik.weatherapps2019.database.ApplicationModules;
import com.ralbevik.weatherapps2019.models.FamousCity;

import java.util.Collections;
import java.util.List;

/**
 * Stores the famous cities offered on the my-locations screen.
 */
public class CityHelper {

    /**
     * Stores the cities of the JSON array (the asset Famous_Cities).
     */
    public static void saveFamousCities(Context context, String json) {
        // The anonymous TypeToken keeps List<FamousCity> as the element type at runtime for Gson.
        List<FamousCity> cities = new Gson().fromJson(json, new TypeToken<List<FamousCity>>() {
        }.getType());
        ApplicationModules.getInstants().saveFamousCities(context, cities);
    }

    /**
     * Moves the cities of the user's country to the front of the stored list.
     */
    public static void updateCountry(Context context, String country) {
        List<FamousCity> cities = ApplicationModules.getInstants().getFamousCities(context);
        if (cities == null) {
            return;
        }
        // The key is false for cities in the given country, and false sorts first.
        // Collections.sort is stable, so both groups keep their order. Every city needs a non-null
        // country.
        Collections.sort(cities, (first, second) -> Boolean.compare(
                !first.getCountry().equalsIgnoreCase(country), !second.getCountry().equalsIgnoreCase(country)));
        ApplicationModules.getInstants().saveFamousCities(context, cities);
    }
}
