/*
 * Shows a list of daily forecasts for one place, built only from the fragment arguments, with no
 * fetching. initViews binds the views, makes the toolbar the action bar, and reads the day list,
 * offset, time zone and address. It then hands that data to a WeatherDetailsAdapter in DAILY mode.
 * The unit and clock callbacks rebuild that adapter, while refreshData only reapplies the banner
 * and dark overlay.
 */
package com.ralbevik.weatherapps2019.fragments;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralbevik.weatherapps2019.R;
import com.ralbevik.weatherapps2019.adapters.WeatherDetailsAdapter;
import com.ralbevik.weatherapps2019.models.weather.DataDay;
import com.ralbevik.weatherapps2019.utils.BannerUtils;
import com.ralbevik.weatherapps2019.weather.WeatherType;

import java.util.ArrayList;

public class DailyWeatherFragment extends WeatherBaseFragment {

    private WeatherDetailsAdapter adapter;
    /**
     * Object-typed copy of dayList that is handed to the adapter; resetAdapterData fills it before
     * the adapter is built.
     */
    private ArrayList<Object> adapterData = new ArrayList<>();
    private ArrayList<DataDay> dayList = new ArrayList<>();
    private View rootView;
    private Toolbar toolbar;
    private TextView addressText;
    private ListView listView;
    private int offsetMillis = 0;
    private String timeZone;
    private LinearLayout bottomBanner;
    private String addressName;
    private ImageView darkBackground;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_list_day, container, false);
        // Static counter shared with the other detail screens; it rises on every inflation,
        // including when the view is recreated.
        WeatherType.detailOpenCount++;
        initViews();
        return rootView;
    }

    private void resetAdapterData() {
        adapterData.clear();
        adapterData.addAll(dayList);
    }

    private void initViews() {
        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar_daily);
        addressText = (TextView) rootView.findViewById(R.id.tv_address_name);
        listView = (ListView) rootView.findViewById(R.id.lvDay);
        bottomBanner = (LinearLayout) rootView.findViewById(R.id.ll_banner_bottom);
        darkBackground = (ImageView) rootView.findViewById(R.id.iv_dark_background);
        ((android.support.v7.app.AppCompatActivity) getContext()).setSupportActionBar(toolbar);
        ((android.support.v7.app.AppCompatActivity) getContext()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((android.support.v7.app.AppCompatActivity) getContext()).getSupportActionBar().setDisplayShowHomeEnabled(true);
        // updateBanner fills bottomBanner, so it must run after the findViewById calls above.
        updateBanner();

        Bundle arguments = getArguments();
        // The deserialized list replaces the empty default, and resetAdapterData copies it, so
        // both lists hold the same DataDay objects.
        dayList = (ArrayList<DataDay>) arguments.getSerializable("KEY_DAY");
        offsetMillis = arguments.getInt("KEY_OFFSET");
        timeZone = arguments.getString("KEY_TIMEZONE");
        addressName = arguments.getString("KEY_ADDRESS_NAME");

        addressText.setText(addressName);
        resetAdapterData();

        // The first list is null because this screen has only day rows. The unit and clock
        // settings are fixed into the adapter here, which is why the change callbacks build a new
        // one.
        adapter = new WeatherDetailsAdapter(getActivity(), null, adapterData, timeZone,
                offsetMillis, WeatherType.DAILY, isFahrenheit(), isTwelveHourFormat());
        listView.setAdapter(adapter);
        // With no days, the list is hidden and the host activity shows only the search-location
        // background.
        if (adapterData.size() == 0) {
            listView.setVisibility(View.GONE);
            activity.showBackgroundOnly(R.drawable.bg_search_location);
        } else {
            listView.setVisibility(View.VISIBLE);
        }
        adapter.notifyDataSetChanged();
        updateDarkBackground();
    }

    public void updateDarkBackground() {
        // The preference defaults to false, so the overlay stays hidden until it is turned on.
        if (!com.utility.SharedPreference.getBoolean(getContext(), "KEY_DARK_BACKGROUND_ENABLE", false)) {
            darkBackground.setVisibility(View.GONE);
        } else {
            darkBackground.setVisibility(View.VISIBLE);
        }
    }

    public void updateBanner() {
        BannerUtils.addBanner(bottomBanner, WeatherType.bannerAdView);
    }

    /**
     * Reapplies only the banner and overlay; the list and adapter are left as they are.
     */
    @Override
    public void refreshData() {
        updateBanner();
        updateDarkBackground();
    }

    @Override
    public void onTemperatureUnitChanged() {
        super.onTemperatureUnitChanged();
        // A new adapter is the only way the new isFahrenheit value reaches the list. It reuses
        // adapterData, the time zone and the offset from initViews.
        adapter = new WeatherDetailsAdapter(getActivity(), null, adapterData, timeZone,
                offsetMillis, WeatherType.DAILY, isFahrenheit(), isTwelveHourFormat());
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onTimeFormatChanged() {
        super.onTimeFormatChanged();
        // Same rebuild as in onTemperatureUnitChanged, using the same data and settings.
        adapter = new WeatherDetailsAdapter(getActivity(), null, adapterData, timeZone,
                offsetMillis, WeatherType.DAILY, isFahrenheit(), isTwelveHourFormat());
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }
}
