/*
 * Shows an hourly forecast list for one place from data passed in the fragment arguments, with no
 * network or store lookup. initViews binds the views and makes the toolbar the action bar. It
 * copies the hourly list into the adapter data, keeps the day list as given, and builds a
 * WeatherDetailsAdapter in HOURLY mode with the first day's moon phase. The unit, time-format and
 * data-refresh callbacks each rebuild the adapter from the same stored lists under the current
 * settings. refreshData only reapplies the banner and dark overlay.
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
import com.ralbevik.weatherapps2019.models.weather.DataHour;
import com.ralbevik.weatherapps2019.utils.BannerUtils;
import com.ralbevik.weatherapps2019.weather.WeatherType;

import java.util.ArrayList;

public class HourlyForecastFragment extends WeatherBaseFragment {
    private ArrayList<DataHour> hourlyList = new ArrayList<>();
    private ArrayList<Object> hourlyAdapterData = new ArrayList<>();
    /**
     * Holds the "KEY_DAY" list as deserialized, not a copy. Its first element must be a DataDay,
     * since every adapter build reads the moon phase from it.
     */
    private ArrayList<Object> dailyAdapterData = new ArrayList<>();
    private WeatherDetailsAdapter adapter;
    private String addressName;
    private String timeZone;
    private View rootView;
    private ListView listView;
    private TextView addressText;
    private TextView timeText;
    private int offsetMillis = 0;
    private Toolbar toolbar;
    private LinearLayout bottomBanner;
    private ImageView darkBackground;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_list_hourly, container, false);
        // Same static counter the other detail screens raise on each inflation.
        WeatherType.detailOpenCount++;
        initViews();
        return rootView;
    }

    private void copyHourlyToAdapter() {
        // A missing "KEY_HOURLY" leaves hourlyAdapterData empty, so the list is hidden below.
        if (hourlyList == null) {
            return;
        }
        // Clearing first means a repeated call replaces the rows instead of appending duplicates.
        hourlyAdapterData.clear();
        hourlyAdapterData.addAll(hourlyList);
    }

    private void initViews() {
        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar_hourly);
        addressText = (TextView) rootView.findViewById(R.id.tv_address_name);
        timeText = (TextView) rootView.findViewById(R.id.tv_hourly_time);
        listView = (ListView) rootView.findViewById(R.id.lvHour);
        bottomBanner = (LinearLayout) rootView.findViewById(R.id.ll_banner_bottom);
        darkBackground = (ImageView) rootView.findViewById(R.id.iv_dark_background);
        ((android.support.v7.app.AppCompatActivity) getContext()).setSupportActionBar(toolbar);
        ((android.support.v7.app.AppCompatActivity) getContext()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((android.support.v7.app.AppCompatActivity) getContext()).getSupportActionBar().setDisplayShowHomeEnabled(true);
        // updateBanner fills bottomBanner, so it must come after the findViewById calls.
        updateBanner();

        Bundle arguments = getArguments();
        hourlyList = (ArrayList<DataHour>) arguments.getSerializable("KEY_HOURLY");
        dailyAdapterData = (ArrayList<Object>) arguments.getSerializable("KEY_DAY");
        // Must follow the "KEY_HOURLY" read above, since it copies from hourlyList.
        copyHourlyToAdapter();
        timeZone = arguments.getString("KEY_TIMEZONE");
        offsetMillis = arguments.getInt("KEY_OFFSET");
        addressName = arguments.getString("KEY_ADDRESS_NAME");

        addressText.setText(addressName);
        // The title is the plain hourly heading, with no date appended.
        timeText.setText(getContext().getString(R.string.title_hourly_weather));

        // The day list goes in as the adapter's second list. The unit and clock settings passed
        // here stay fixed for this adapter, so each setting change below builds a new one.
        adapter = new WeatherDetailsAdapter(getActivity(), hourlyAdapterData, dailyAdapterData, timeZone,
                offsetMillis, WeatherType.HOURLY, isFahrenheit(), isTwelveHourFormat());
        // The moon phase is set apart from the constructor, so every rebuild below must set it
        // again from the first day.
        adapter.setMoonPhase(((DataDay) dailyAdapterData.get(0)).getMoonPhase());
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // With no hourly rows, the activity shows only the search-location background in place of
        // the list.
        if (hourlyAdapterData.size() == 0) {
            listView.setVisibility(View.GONE);
            activity.showBackgroundOnly(R.drawable.bg_search_location);
        } else {
            listView.setVisibility(View.VISIBLE);
        }
        updateDarkBackground();
    }

    public void updateDarkBackground() {
        // The preference defaults to false, so the overlay stays hidden until it is enabled.
        if (!com.utility.SharedPreference.getBoolean(getContext(), "KEY_DARK_BACKGROUND_ENABLE", false)) {
            darkBackground.setVisibility(View.GONE);
        } else {
            darkBackground.setVisibility(View.VISIBLE);
        }
    }

    public void updateBanner() {
        BannerUtils.addBanner(bottomBanner, WeatherType.bannerAdView);
    }

    @Override
    public void refreshData() {
        updateBanner();
        updateDarkBackground();
    }

    @Override
    public void onTemperatureUnitChanged() {
        super.onTemperatureUnitChanged();
        // Rebuilding is how the new unit reaches the list, because the adapter receives
        // isFahrenheit only when it is constructed.
        adapter = new WeatherDetailsAdapter(getActivity(), hourlyAdapterData, dailyAdapterData, timeZone,
                offsetMillis, WeatherType.HOURLY, isFahrenheit(), isTwelveHourFormat());
        adapter.setMoonPhase(((DataDay) dailyAdapterData.get(0)).getMoonPhase());
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onTimeFormatChanged() {
        super.onTimeFormatChanged();
        adapter = new WeatherDetailsAdapter(getActivity(), hourlyAdapterData, dailyAdapterData, timeZone,
                offsetMillis, WeatherType.HOURLY, isFahrenheit(), isTwelveHourFormat());
        adapter.setMoonPhase(((DataDay) dailyAdapterData.get(0)).getMoonPhase());
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onWeatherDataRefreshed() {
        super.onWeatherDataRefreshed();
        // The arguments are not read again, so the rebuilt adapter shows the same hourly and day
        // lists under the current unit and clock settings.
        adapter = new WeatherDetailsAdapter(getActivity(), hourlyAdapterData, dailyAdapterData, timeZone,
                offsetMillis, WeatherType.HOURLY, isFahrenheit(), isTwelveHourFormat());
        adapter.setMoonPhase(((DataDay) dailyAdapterData.get(0)).getMoonPhase());
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

}
