package com.ralbevik.weatherapps2019.database;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.ralbevik.weatherapps2019.models.location.Address;

import java.util.List;

/**
 * The user's saved addresses (without the current location), kept under KEY_ADDRESS_LIST.
 */
public class Preference {

    /**
     * Returns the saved addresses, or null when none were ever saved.
     */
    @SuppressWarnings("unchecked")
    public static List<Address> getAddressList(Context context) {
        // The TypeToken keeps the element type, so Gson returns Address objects rather than maps.
        return (List<Address>) PreferenceHelper.getObjectSPR("KEY_ADDRESS_LIST",
                new TypeToken<List<Address>>() {
                }.getType(), context);
    }

    public static void saveAddressList(Context context, List<Address> addresses) {
        // This replaces the whole list, so callers read it, change it and save it back.
        PreferenceHelper.saveObjectSPR(addresses, "KEY_ADDRESS_LIST", context);
    }
}
