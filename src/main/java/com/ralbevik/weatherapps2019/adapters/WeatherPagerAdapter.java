package com.ralbevik.weatherapps2019.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.ralbevik.weatherapps2019.MainActivity;
import com.ralbevik.weatherapps2019.database.ApplicationModules;
import com.ralbevik.weatherapps2019.fragments.WeatherPageFragment;
import com.ralbevik.weatherapps2019.models.location.Address;
import com.ralbevik.weatherapps2019.models.weather.WeatherEntity;
import com.ralbevik.weatherapps2019.weather.WeatherType;
import com.ralbevik.weatherapps2019.weather.listener.TimeTickHandler;

import java.util.ArrayList;

/**
 * One page per address. Pager item i + 1 shows address i; item 0 is a copy of the last address
 * and item size + 1 a copy of the first, so the pager can wrap (PageChangeHelper jumps from the
 * copies to the real pages). The list is kept by reference: after a change in place,
 * notifyDataSetChanged rebuilds every page.
 */
public class WeatherPagerAdapter extends FragmentStatePagerAdapter implements TimeTickHandler {
    private ArrayList<Address> addresses;
    /**
     * Live pages, keyed by pager position, are added and removed as the pager creates and destroys
     * them. Only these pages receive refreshes.
     */
    private SparseArray<WeatherPageFragment> pages = new SparseArray<>();
    private boolean networkError;

    public WeatherPagerAdapter(FragmentManager fragmentManager, ArrayList<Address> addresses) {
        super(fragmentManager);
        this.addresses = addresses;
        // The newest adapter takes over the time tick, because the static field holds one handler.
        WeatherType.timeTickHandler = this;
    }

    @Override
    public int getCount() {
        // There are two extra items: the wrap copies at 0 and at size + 1.
        return addresses.size() + 2;
    }

    public int getRealPosition(int position) {
        // Example with 3 addresses: positions 0, 1, 2, 3, 4 map to 2, 0, 1, 2, 0. Adding size
        // keeps position 0 from going negative.
        return (position - 1 + addresses.size()) % addresses.size();
    }

    @Override
    public Fragment getItem(int position) {
        // The current networkError is passed in, so a page built later starts in the current error
        // state.
        return WeatherPageFragment.newInstance(addresses.get(getRealPosition(position)), networkError);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes notifyDataSetChanged rebuild every page instead of keeping the old
        // fragments.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        WeatherPageFragment page = (WeatherPageFragment) super.instantiateItem(container, position);
        // super may return an already existing fragment. Either way, it is recorded under this
        // position.
        pages.put(position, page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        pages.remove(position);
        super.destroyItem(container, position, object);
    }

    /**
     * Redraws the page from the stored weather.
     */
    public void refreshPage(int position) {
        if (pages.get(position) != null) {
            pages.get(position).showWeather();
        }
    }

    /**
     * Redraws the page, fetching its weather again when the stored one is old.
     */
    public void resumePage(int position) {
        if (pages.get(position) != null) {
            pages.get(position).resume();
        }
    }

    /**
     * Fetches the page's weather again.
     */
    public void reloadPage(int position) {
        if (pages.get(position) != null) {
            pages.get(position).reload();
        }
    }

    /**
     * Shows the page's address as the title and its weather as the background, and redraws the
     * page (the ad page takes the banner).
     */
    public void selectPage(int position) {
        refreshPage(position);
        MainActivity activity = MainActivity.getInstance();
        Address address = addresses.get(getRealPosition(position));
        activity.setActionTitle(address.getFormatted_address());
        WeatherEntity weather = ApplicationModules.getInstants().getWeatherData(activity, ApplicationModules.getAddressId(address));
        // Ad pages and addresses without stored weather get DEFAULT_BACKGROUND. Otherwise, the
        // current icon names the background.
        activity.setBackgroundByName(address.isAdView() || weather == null ? "DEFAULT_BACKGROUND" : weather.getCurrently().getIcon());
    }

    public void setNetworkError(boolean networkError) {
        this.networkError = networkError;
        for (int i = 0; i < pages.size(); i++) {
            // Only live pages are told here. Pages created later get the flag through getItem.
            pages.valueAt(i).setNetworkError(networkError);
        }
    }

    /**
     * Redraws the pages, so the hourly strips drop the hours that have passed.
     */
    @Override
    public void onTimeTick() {
        for (int i = 0; i < pages.size(); i++) {
            pages.valueAt(i).showWeather();
        }
    }
}
