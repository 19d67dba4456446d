/*
 * Shows the hourly forecast for one place on one day, taken from a local store or, failing that,
 * from the network. newInstance packs the address, time zone, coordinates and time into arguments.
 * onCreate reads them back and creates a WeatherRequester, and onCreateView binds the views and
 * calls loadWeatherData. A stored entity is shown at once; otherwise a request is made, and
 * onRequestSuccess parses the reply, shows it through showWeather and saves it under the same
 * address key. awaitingData, hourlyList and offsetMillis are shared by these paths and decide the
 * title offset and whether the empty-list banner appears.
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
import com.ralbevik.weatherapps2019.database.ApplicationModules;
import com.ralbevik.weatherapps2019.network.RequestType;
import com.ralbevik.weatherapps2019.network.WeatherRequester;
import com.ralbevik.weatherapps2019.utils.BannerUtils;
import com.ralbevik.weatherapps2019.utils.TimeFormatter;
import com.ralbevik.weatherapps2019.utils.WeatherUtils;
import com.ralbevik.weatherapps2019.models.weather.DataDay;
import com.ralbevik.weatherapps2019.models.weather.DataHour;
import com.ralbevik.weatherapps2019.models.weather.WeatherEntity;
import com.ralbevik.weatherapps2019.weather.WeatherType;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import java.util.ArrayList;
import java.util.List;

public class HourlyWeatherFragment extends WeatherBaseFragment {

    /**
     * Filled by showHourlyData and handed straight to the adapter, so showWeather refills it
     * before building the adapter.
     */
    private ArrayList<Object> hourlyList = new ArrayList<>();
    private WeatherDetailsAdapter adapter;
    private String addressName;
    private String timeZone;
    private View rootView;

    private ListView listView;
    private TextView addressText;
    private TextView timeText;
    private double latitude;
    private double longitude;
    /**
     * Day timestamp in seconds: it is multiplied by 1000 before formatting, but passed unchanged
     * to the store lookup and the request.
     */
    private long time;
    private int offsetMillis = 0;
    private WeatherRequester weatherRequester;
    private Toolbar toolbar;
    private DataDay dataDay;
    private View progressBar;
    private LinearLayout bottomBanner;
    private LinearLayout emptyBannerLayout;
    /**
     * When true, the store is read and written under "CURRENT_ADDRESS" instead of the address
     * name. Set it before onCreateView, because loadWeatherData runs from there.
     */
    private boolean useCurrentAddress = false;
    /**
     * Cleared only when data is shown or a request succeeds; while it is true,
     * updateBannerVisibility skips the empty-list banner.
     */
    private boolean awaitingData = true;
    private ImageView darkBackground;

    public void setUseCurrentAddress(boolean useCurrentAddress) {
        this.useCurrentAddress = useCurrentAddress;
    }

    /**
     * The moon phase is read only in showWeather, so this must be set before data arrives to take
     * effect.
     */
    public void setDataDay(DataDay dataDay) {
        this.dataDay = dataDay;
    }

    public static HourlyWeatherFragment newInstance(String addressName, String timeZone,
                                                    double latitude, double longitude, long time) {
        HourlyWeatherFragment fragment = new HourlyWeatherFragment();
        Bundle args = new Bundle();
        DebugLog.loge("address_name: " + addressName);
        // onCreate treats the presence of "address_name" as the sign that all five values are
        // present.
        args.putString("address_name", addressName);
        args.putString("timeZone", timeZone);
        args.putDouble("latitude", latitude);
        args.putDouble("longitude", longitude);
        args.putLong("time", time);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null && arguments.containsKey("address_name")) {
            addressName = arguments.getString("address_name");
            timeZone = arguments.getString("timeZone");
            latitude = arguments.getDouble("latitude");
            longitude = arguments.getDouble("longitude");
            time = arguments.getLong("time");
            // The requester exists only when the arguments were present.
            weatherRequester = new WeatherRequester(this);
            DebugLog.loge("address_name: " + addressName);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without arguments there is no address or requester, so the base view is returned and
        // neither initViews nor loadWeatherData runs.
        if (addressName == null) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_list_hourly, container, false);
        initViews();
        loadWeatherData();
        return rootView;
    }

    private void initViews() {
        progressBar = rootView.findViewById(R.id.progressBar);
        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar_hourly);
        addressText = (TextView) rootView.findViewById(R.id.tv_address_name);
        timeText = (TextView) rootView.findViewById(R.id.tv_hourly_time);
        listView = (ListView) rootView.findViewById(R.id.lvHour);
        bottomBanner = (LinearLayout) rootView.findViewById(R.id.ll_banner_bottom);
        emptyBannerLayout = (LinearLayout) rootView.findViewById(R.id.ll_banner_empty);
        darkBackground = (ImageView) rootView.findViewById(R.id.iv_dark_background);
        // awaitingData is still true here, so only the bottom banner is added.
        updateBannerVisibility();
        progressBar.setVisibility(View.VISIBLE);
        addressText.setText(addressName);
        // offsetMillis is still 0, so this first title formats the date with no offset and with
        // the user's date format. showWeather later rewrites it using the place's offset.
        timeText.setText(getContext().getString(R.string.title_hourly_weather)
                + " " + TimeFormatter.formatDate(context, time * 1000, offsetMillis, WeatherUtils.getDateFormat(getContext())));
        ((android.support.v7.app.AppCompatActivity) getContext()).setSupportActionBar(toolbar);
        ((android.support.v7.app.AppCompatActivity) getContext()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((android.support.v7.app.AppCompatActivity) getContext()).getSupportActionBar().setDisplayShowHomeEnabled(true);
        updateDarkBackground();
    }

    public void updateDarkBackground() {
        if (!com.utility.SharedPreference.getBoolean(getContext(), "KEY_DARK_BACKGROUND_ENABLE", false)) {
            darkBackground.setVisibility(View.GONE);
        } else {
            darkBackground.setVisibility(View.VISIBLE);
        }
    }

    public void loadWeatherData() {
        String addrName = addressName;
        if (useCurrentAddress) {
            addrName = "CURRENT_ADDRESS";
        }
        // Keyed by the day time and the address key, matching what onRequestSuccess saves.
        WeatherEntity weatherEntity = ApplicationModules.getInstants()
                .getHourlyWeatherData(getContext(), time, addrName);
        if (weatherEntity != null) {
            awaitingData = false;
            progressBar.setVisibility(View.GONE);
            showWeather(weatherEntity);
        } else {
            // With no stored data and no network, a toast is shown and the spinner hidden.
            // awaitingData stays true and the list stays empty.
            if (UtilsLib.isNetworkConnect(getContext())) {
                weatherRequester.requestHourlyWeather(latitude, longitude, time);
            } else {
                UtilsLib.showToast(getContext(), getContext().getString(R.string.network_not_found));
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    public void updateBannerVisibility() {
        BannerUtils.addBanner(bottomBanner, WeatherType.bannerAdView);
        // The empty-list banner is added only once data has been handled and produced no rows.
        if (!awaitingData && hourlyList.isEmpty()) {
            BannerUtils.addBanner(emptyBannerLayout, WeatherType.bannerAdView);
        }
    }

    @Override
    public void refreshData() {
        updateBannerVisibility();
        updateDarkBackground();
    }

    private void showHourlyData(List<DataHour> dataHour) {
        // A null list leaves the previous rows in place.
        if (dataHour != null) {
            hourlyList.clear();
            hourlyList.addAll(dataHour);
        }
    }

    public void showWeather(WeatherEntity weatherEntity) {
        awaitingData = false;
        if (weatherEntity != null) {
            try {
                // The offset string is in hours, possibly fractional: "5.5" gives 5.5 × 3,600,000
                // = 19,800,000 ms, and "-3" gives -10,800,000 ms. An unparsable string keeps the
                // previous offset, which is 0 on first load.
                offsetMillis = (int) (Float.parseFloat(weatherEntity.getOffset()) * 60 * 60 * 1000);
            } catch (NumberFormatException ignored) {
            }
            // This second title uses the response offset and omits the date-format argument passed
            // in initViews.
            timeText.setText(getContext().getString(R.string.title_hourly_weather) + " "
                    + TimeFormatter.formatDate(getActivity(), time * 1000, offsetMillis));
            showHourlyData(weatherEntity.getHourly().getData());
            // The time zone from the response replaces the one from the arguments.
            timeZone = weatherEntity.getTimezone();
            adapter = new WeatherDetailsAdapter(getActivity(), hourlyList, null,
                    weatherEntity.getTimezone(), offsetMillis,
                    WeatherType.HOURLY, isFahrenheit(), isTwelveHourFormat());
            if (dataDay != null) {
                adapter.setMoonPhase(dataDay.getMoonPhase());
            }
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            // An empty result hides the list and shows the background. It then calls
            // updateBannerVisibility again, now that awaitingData is false, so the empty banner is
            // added.
            if (hourlyList.size() == 0) {
                listView.setVisibility(View.GONE);
                activity.showBackgroundOnly(R.drawable.bg_search_location);
                updateBannerVisibility();
            } else {
                listView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onRequestSuccess(RequestType requestType, String response, String url) {
        super.onRequestSuccess(requestType, response, url);
        // The spinner is hidden and awaitingData cleared for every request type, before the type
        // is checked.
        progressBar.setVisibility(View.GONE);
        awaitingData = false;
        if (requestType.equals(RequestType.WEATHER_REQUEST_HOURLY)) {
            weatherRequester.setRequesting(false);
            WeatherEntity weatherEntity = WeatherUtils.parseWeatherEntity(response);
            if (weatherEntity != null) {
                try {
                    // Only responses with a current block are shown and saved. Exceptions thrown
                    // while showing or saving are logged and dropped.
                    if (weatherEntity.getCurrently() != null) {
                        showWeather(weatherEntity);
                        String addrName = addressName;
                        if (useCurrentAddress) {
                            addrName = "CURRENT_ADDRESS";
                        }
                        // Saved under the same address key loadWeatherData reads with, together
                        // with the request URL.
                        ApplicationModules.getInstants().saveHourlyWeatherData(getContext(), url, addrName, weatherEntity);
                    }
                } catch (Exception ex) {
                    DebugLog.loge(ex);
                }
            }
        }
    }

    @Override
    public void onRequestError(RequestType requestType, int statusCode, String response) {
        super.onRequestError(requestType, statusCode, response);
        // On error only the spinner is hidden; awaitingData keeps its value.
        progressBar.setVisibility(View.GONE);
    }
}
