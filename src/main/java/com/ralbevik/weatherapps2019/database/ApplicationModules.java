package com.ralbevik.weatherapps2019.database;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.ralbevik.weatherapps2019.models.FamousCity;
import com.ralbevik.weatherapps2019.models.location.Address;
import com.ralbevik.weatherapps2019.models.weather.WeatherEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Stored data: the addresses, the weather of each address, the hourly weather of single days and
 * the famous cities, all kept through PreferenceHelper.
 */
public class ApplicationModules {
    private static final String KEY_HOURLY_WEATHER = "KEY_HOURLY_WEATHER";
    /**
     * Hourly weather saved longer ago than this is dropped at start.
     */
    private static final long HOURLY_MAX_AGE = 60L * 60L * 1000L;
    private static ApplicationModules instants;

    /**
     * The class has no instance state. The instance only gives access to the stored data.
     */
    public static ApplicationModules getInstants() {
        if (instants == null) {
            instants = new ApplicationModules();
        }
        return instants;
    }

    /**
     * The current location (if any) followed by the saved addresses.
     */
    public static List<Address> getAddressList(Context context) {
        // Order matters: index 0 is the current location when there is one, and the radar's
        // fallback relies on that.
        List<Address> addresses = new ArrayList<>();
        Address currentAddress = getCurrentAddress(context);
        if (currentAddress != null) {
            addresses.add(currentAddress);
        }
        List<Address> savedAddresses = Preference.getAddressList(context);
        if (savedAddresses != null) {
            addresses.addAll(savedAddresses);
        }
        return addresses;
    }

    public static Address getCurrentAddress(Context context) {
        return (Address) PreferenceHelper.getObjectSPR("KEY_OBJECT_ADDRESS", Address.class, context);
    }

    /**
     * An address is known by its name, so an id can be used wherever a name is expected.
     */
    public static String getAddressId(Address address) {
        // Names double as ids, so renaming an address moves its stored weather keys.
        return address.getFormatted_address();
    }

    /**
     * Finds an address by its name, which is also its id.
     */
    public static Address getAddressByName(Context context, String name) {
        for (Address address : getAddressList(context)) {
            // Case is ignored, and the first match wins. The current location is therefore found
            // before a saved address of the same name. A null name matches nothing.
            if (getAddressId(address).equalsIgnoreCase(name)) {
                return address;
            }
        }
        return null;
    }

    public void saveWeatherData(Context context, String addressId, WeatherEntity weatherEntity) {
        // Each address has one preference key: KEY_WEATHER_ followed by its name.
        PreferenceHelper.saveObjectSPR(weatherEntity, "KEY_WEATHER_" + addressId, context);
    }

    public WeatherEntity getWeatherData(Context context, String addressId) {
        return (WeatherEntity) PreferenceHelper.getObjectSPR("KEY_WEATHER_" + addressId, WeatherEntity.class, context);
    }

    /**
     * Saves one day's hourly weather. The day's time is the last ","-separated part of the
     * request URL, so getHourlyWeatherData finds it with that time.
     */
    public void saveHourlyWeatherData(Context context, String url, String addressId, WeatherEntity weatherEntity) {
        // Example: a URL ending ",51.5,-0.12,1700000000" gives time 1700000000. A URL without a
        // comma keeps the whole URL.
        String time = url.substring(url.lastIndexOf(',') + 1);
        HashMap<String, WeatherEntity> hourlyWeather = getHourlyWeather(context);
        // The key is the address id, "_", then the time. Saving the same day again replaces the
        // entry.
        hourlyWeather.put(addressId + "_" + time, weatherEntity);
        PreferenceHelper.saveObjectSPR(hourlyWeather, KEY_HOURLY_WEATHER, context);
    }

    public WeatherEntity getHourlyWeatherData(Context context, long time, String addressId) {
        // The time must match the URL's time written as a decimal long.
        return getHourlyWeather(context).get(addressId + "_" + time);
    }

    public void clearOldDataOfHourlyWeather(Context context) {
        HashMap<String, WeatherEntity> hourlyWeather = getHourlyWeather(context);
        // Removing through the iterator avoids a ConcurrentModificationException.
        Iterator<WeatherEntity> iterator = hourlyWeather.values().iterator();
        while (iterator.hasNext()) {
            // getUpdatedTime must be in milliseconds since the epoch to compare with
            // currentTimeMillis.
            if (System.currentTimeMillis() - iterator.next().getUpdatedTime() > HOURLY_MAX_AGE) {
                iterator.remove();
            }
        }
        // The map is written back even when nothing was removed.
        PreferenceHelper.saveObjectSPR(hourlyWeather, KEY_HOURLY_WEATHER, context);
    }

    @SuppressWarnings("unchecked")
    private HashMap<String, WeatherEntity> getHourlyWeather(Context context) {
        HashMap<String, WeatherEntity> hourlyWeather = (HashMap<String, WeatherEntity>) PreferenceHelper.getObjectSPR(
                KEY_HOURLY_WEATHER, new TypeToken<HashMap<String, WeatherEntity>>() {
                }.getType(), context);
        // This never returns null, so callers can put and get directly.
        return hourlyWeather == null ? new HashMap<>() : hourlyWeather;
    }

    public void saveFamousCities(Context context, List<FamousCity> cities) {
        PreferenceHelper.saveObjectSPR(cities, "KEY_FAMOUS_CITIES", context);
    }

    @SuppressWarnings("unchecked")
    public List<FamousCity> getFamousCities(Context context) {
        // This is null until saveFamousCities has run.
        return (List<FamousCity>) PreferenceHelper.getObjectSPR("KEY_FAMOUS_CITIES",
                new TypeToken<List<FamousCity>>() {
                }.getType(), context);
    }
}
