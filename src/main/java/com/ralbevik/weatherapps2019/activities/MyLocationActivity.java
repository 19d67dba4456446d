/*
 * My locations shows two lists. The upper one holds the saved addresses from
 * ApplicationModules.getAddressList, current location first; the lower one holds the famous cities
 * stored by ApplicationModules. Adding a city writes it to Preference's saved list and rebuilds
 * the upper list with showAddresses. The addressListChanged flag is carried into the result intent
 * on both exits, choosing an address and pressing back.
 */
package com.ralbevik.weatherapps2019.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ralbevik.weatherapps2019.R;
import com.ralbevik.weatherapps2019.database.ApplicationModules;
import com.ralbevik.weatherapps2019.database.Preference;
import com.ralbevik.weatherapps2019.models.FamousCity;
import com.ralbevik.weatherapps2019.models.location.Address;
import com.ralbevik.weatherapps2019.models.location.Geometry;
import com.ralbevik.weatherapps2019.models.location.Location;

import java.util.ArrayList;
import java.util.List;

/**
 * My locations: tapping an address returns it (KEY_FORMATTED_ADDRESS) so the pager moves to it;
 * tapping a famous city adds it to the saved addresses. Any addition is reported with
 * KEY_ADDRESS_LIST_BE_CHANGED.
 */
public class MyLocationActivity extends BaseActivity {
    /**
     * Items are formatted address names, which ApplicationModules also uses as address ids.
     */
    private ArrayAdapter<String> addressAdapter;
    /**
     * Set by the first city added and never cleared, so every later result reports the change.
     */
    private boolean addressListChanged = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_location);
        addressAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        ListView addressList = findViewById(R.id.lv_my_locations);
        addressList.setAdapter(addressAdapter);
        // Only the name is returned; the caller finds the address by that name.
        addressList.setOnItemClickListener((parent, view, position, id) -> returnAddress(addressAdapter.getItem(position)));
        showAddresses();

        // The list is null when no cities were stored; cityNames then stays empty, so the list has
        // no rows and no click can reach a null cities.
        List<FamousCity> cities = ApplicationModules.getInstants().getFamousCities(this);
        List<String> cityNames = new ArrayList<>();
        if (cities != null) {
            for (FamousCity city : cities) {
                // The label also becomes the new address's name, e.g. "Paris, France", so
                // duplicates are detected by this exact text.
                cityNames.add(city.getName() + ", " + city.getCountry());
            }
        }
        ListView cityList = findViewById(R.id.lv_famous_cities);
        cityList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, cityNames));
        // Both lists are filled in the same order, so a position picks the matching city and
        // label.
        cityList.setOnItemClickListener((parent, view, position, id) -> addCity(cities.get(position), cityNames.get(position)));
    }

    private void showAddresses() {
        addressAdapter.clear();
        for (Address address : ApplicationModules.getAddressList(this)) {
            addressAdapter.add(address.getFormatted_address());
        }
    }

    private void addCity(FamousCity city, String name) {
        // The match ignores case and also covers the current location, so tapping an already
        // listed city changes nothing.
        if (ApplicationModules.getAddressByName(this, name) != null) {
            return;
        }
        // This list excludes the current location; it is null when nothing was ever saved.
        List<Address> savedAddresses = Preference.getAddressList(this);
        if (savedAddresses == null) {
            savedAddresses = new ArrayList<>();
        }
        Address address = new Address();
        address.setFormatted_address(name);
        // The new address carries only a name and coordinates.
        address.setGeometry(new Geometry(new Location(city.getLatitude(), city.getLongitude())));
        savedAddresses.add(address);
        Preference.saveAddressList(this, savedAddresses);
        addressListChanged = true;
        showAddresses();
    }

    private Intent getResultIntent() {
        Intent data = new Intent();
        if (addressListChanged) {
            data.putExtra("KEY_ADDRESS_LIST_BE_CHANGED", true);
        }
        return data;
    }

    private void returnAddress(String addressName) {
        // The chosen name is added to the same intent that may carry the change flag.
        setResult(RESULT_OK, getResultIntent().putExtra("KEY_FORMATTED_ADDRESS", addressName));
        finish();
    }

    @Override
    public void onBackPressed() {
        // Without a change no result is set, so the caller gets the default RESULT_CANCELED.
        if (addressListChanged) {
            setResult(RESULT_OK, getResultIntent());
        }
        super.onBackPressed();
    }
}
