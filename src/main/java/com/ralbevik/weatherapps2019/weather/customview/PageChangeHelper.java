package com.ralbevik.weatherapps2019.weather.customview;

import android.support.v4.view.ViewPager;

import com.ralbevik.weatherapps2019.adapters.WeatherPagerAdapter;
import com.ralbevik.weatherapps2019.custom.CustomViewPager;
import com.ralbevik.weatherapps2019.models.location.Address;

import java.util.ArrayList;

/**
 * Makes the pager wrap around: when a scroll settles on one of the two end copies, it jumps
 * without animation to the real page the copy stands for. Every event is passed on to the
 * listener given with setListener.
 */
public class PageChangeHelper implements ViewPager.OnPageChangeListener {
    private CustomViewPager pager;
    private ArrayList<Address> addresses;
    private ViewPager.OnPageChangeListener listener;

    public PageChangeHelper(CustomViewPager pager, WeatherPagerAdapter adapter, ArrayList<Address> addresses) {
        this.pager = pager;
        this.addresses = addresses;
    }

    public void setListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // setListener must be called before the pager sends events, since the listener is used
        // without a null check.
        listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int position) {
        listener.onPageSelected(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // The jump waits for idle so the swipe animation ends first. With 3 addresses the items
        // are 0..4: settling on 0 jumps to 3, and settling on 4 jumps to 1, both without
        // animation.
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            // Item 0 is a copy of the last address, item size + 1 a copy of the first one.
            int position = pager.getCurrentItem();
            if (position == 0) {
                pager.setCurrentItem(addresses.size(), false);
            } else if (position == addresses.size() + 1) {
                pager.setCurrentItem(1, false);
            }
        }
        // The state is passed on after any jump.
        listener.onPageScrollStateChanged(state);
    }
}
