/*
 * Draws one address's weather from the forecast stored in ApplicationModules under the address id,
 * and asks WeatherRequester for a new one when nothing is stored at view creation or, on resume,
 * when the stored one is over an hour old. A good reply is parsed, stored under the same id and
 * then redrawn, so every draw reads the store rather than the reply. The hourly and daily headers
 * and each day row open detail fragments through the hosting activity, passing the forecast in a
 * Bundle.
 */
package com.ralbevik.weatherapps2019.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralbevik.weatherapps2019.R;
import com.ralbevik.weatherapps2019.adapters.HourlyAdapter;
import com.ralbevik.weatherapps2019.database.ApplicationModules;
import com.ralbevik.weatherapps2019.models.location.Address;
import com.ralbevik.weatherapps2019.models.location.Location;
import com.ralbevik.weatherapps2019.models.weather.DataDay;
import com.ralbevik.weatherapps2019.models.weather.DataHour;
import com.ralbevik.weatherapps2019.models.weather.WeatherEntity;
import com.ralbevik.weatherapps2019.network.RequestType;
import com.ralbevik.weatherapps2019.network.WeatherRequester;
import com.ralbevik.weatherapps2019.utils.BannerUtils;
import com.ralbevik.weatherapps2019.utils.WeatherUtils;
import com.ralbevik.weatherapps2019.weather.WeatherType;

import java.util.ArrayList;

/**
 * One pager page: the weather of one address (now, today's high and low, the next hours, the
 * days), from the stored forecast or fetched and stored. The ad entry's page shows the page
 * banner instead.
 */
public class WeatherPageFragment extends WeatherBaseFragment {
    /**
     * One hour in milliseconds, 60 × 60 × 1000 = 3,600,000; resume fetches again when the stored
     * forecast's updated time is further back than this.
     */
    private static final long MAX_AGE_MS = 60L * 60L * 1000L;
    /**
     * Set only by newInstance, and read at once in onCreateView, so the page must be built through
     * newInstance.
     */
    private Address address;
    private boolean networkError;
    /**
     * The forecast last read from the store by showWeather; null until one is stored, which the
     * openers and onRequestError check.
     */
    private WeatherEntity weather;
    /**
     * Reports to this fragment's onRequestSuccess and onRequestError.
     */
    private WeatherRequester requester = new WeatherRequester(this);
    private LinearLayout bannerLayout;
    private ImageView iconImage;
    private TextView temperatureText;
    private TextView summaryText;
    private TextView highLowText;
    private RecyclerView hourlyList;
    private LinearLayout daysLayout;

    public static WeatherPageFragment newInstance(Address address, boolean networkError) {
        WeatherPageFragment fragment = new WeatherPageFragment();
        fragment.address = address;
        fragment.networkError = networkError;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_weather_page, container, false);
        bannerLayout = rootView.findViewById(R.id.ll_page_banner);
        iconImage = rootView.findViewById(R.id.iv_page_icon);
        temperatureText = rootView.findViewById(R.id.tv_page_temperature);
        summaryText = rootView.findViewById(R.id.tv_page_summary);
        highLowText = rootView.findViewById(R.id.tv_page_high_low);
        hourlyList = rootView.findViewById(R.id.rv_page_hourly);
        daysLayout = rootView.findViewById(R.id.ll_page_days);
        hourlyList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        rootView.findViewById(R.id.tv_page_hourly).setOnClickListener(v -> openHourlyForecast());
        rootView.findViewById(R.id.tv_page_daily).setOnClickListener(v -> openDailyWeather());
        // The weather scroll view is hidden on the ad page, where only the banner layout is
        // filled.
        rootView.findViewById(R.id.sv_page_weather).setVisibility(address.isAdView() ? View.GONE : View.VISIBLE);
        // showWeather sets weather from the store first, so a fetch starts here only when nothing
        // is stored for this address yet.
        showWeather();
        if (weather == null) {
            reload();
        }
        return rootView;
    }

    /**
     * Draws the stored weather; the ad page takes the page banner while it is the visible page.
     */
    public void showWeather() {
        // The ad page has no forecast; the banner is added only while it is the visible page, so a
        // page built off screen does not take it.
        if (address.isAdView()) {
            if (getUserVisibleHint()) {
                BannerUtils.addBanner(bannerLayout, WeatherType.pageBannerAdView);
            }
            return;
        }
        // Read again on every draw, so a forecast stored by onRequestSuccess shows on the next
        // call.
        weather = ApplicationModules.getInstants().getWeatherData(getContext(), ApplicationModules.getAddressId(address));
        if (weather == null) {
            // With nothing stored the summary line says why: no network if that was reported,
            // loading otherwise.
            summaryText.setText(networkError ? R.string.network_not_found : R.string.txt_page_loading);
            return;
        }
        temperatureText.setText(WeatherUtils.formatTemperature(getContext(), weather.getCurrently().getTemperature()));
        summaryText.setText(WeatherUtils.getSummaryText(weather.getCurrently().getSummary(), getContext()));
        iconImage.setImageResource(WeatherUtils.getWeatherIcon(weather.getCurrently().getSummary(), weather.getCurrently().getIcon(), true));
        // The daily list must hold at least one day; entry 0 is taken as today.
        DataDay today = weather.getDaily().getData().get(0);
        highLowText.setText(WeatherUtils.formatTemperature(getContext(), today.getTemperatureMax()) + " / " + WeatherUtils.formatTemperature(getContext(), today.getTemperatureMin()));
        // The strip starts at the hour that is running now and shows one day.
        ArrayList<DataHour> hours = new ArrayList<>();
        for (DataHour hour : weather.getHourly().getData()) {
            // Hour times are in seconds and an hour is kept if it began less than an hour ago: at
            // now = 37,800 the cutoff is 34,200, so the 36,000 hour stays and the 32,400 hour is
            // dropped; at most 24 are kept, in the forecast's order.
            if (hour.getTime() > System.currentTimeMillis() / 1000 - 3600 && hours.size() < 24) {
                hours.add(hour);
            }
        }
        // The offset and the inherited unit and 12-hour flags decide how the adapter labels each
        // hour; the last two arguments are passed as null.
        hourlyList.setAdapter(new HourlyAdapter(getContext(), hours, getOffsetMillis(), isFahrenheit(), isTwelveHourFormat(), null, null));
        // Cleared first because showWeather runs again on each unit, time-format, network or fetch
        // change and would otherwise add the days twice.
        daysLayout.removeAllViews();
        for (DataDay day : weather.getDaily().getData()) {
            TextView dayText = new TextView(getContext());
            dayText.setTextColor(Color.WHITE);
            dayText.setPadding(0, 16, 0, 16);
            dayText.setText(WeatherUtils.formatDay(day.getTime(), weather.getTimezone(), getContext()) + "   "
                    + WeatherUtils.formatTemperature(getContext(), day.getTemperatureMax()) + " / " + WeatherUtils.formatTemperature(getContext(), day.getTemperatureMin()));
            // Each row's listener holds its own day, so a tap opens that day's hours.
            dayText.setOnClickListener(v -> openHourlyWeather(day));
            daysLayout.addView(dayText);
        }
    }

    /**
     * Redraws, and fetches the weather again when the stored one is older than an hour.
     */
    public void resume() {
        showWeather();
        // With nothing stored there is no age to check; that case is fetched from onCreateView.
        if (weather != null && System.currentTimeMillis() - weather.getUpdatedTime() > MAX_AGE_MS) {
            reload();
        }
    }

    /**
     * Fetches the address's weather; the answer comes to onRequestSuccess / onRequestError.
     */
    public void reload() {
        // The ad page and an address without geometry are skipped; no reply then comes, so the
        // loading or no-network text stays.
        if (!address.isAdView() && address.getGeometry() != null) {
            Location location = address.getGeometry().getLocation();
            requester.requestWeather(location.getLat(), location.getLng());
        }
    }

    /**
     * Redraws at once so the empty page's text switches between loading and no network.
     */
    public void setNetworkError(boolean networkError) {
        this.networkError = networkError;
        showWeather();
    }

    @Override
    public void onRequestSuccess(RequestType requestType, String response, String url) {
        // A reply that parses to null is dropped and the page stays as it was.
        WeatherEntity entity = WeatherUtils.parseWeatherEntity(response);
        if (entity != null) {
            // Stored before the redraw, because showWeather takes its data from the store.
            ApplicationModules.getInstants().saveWeatherData(getContext(), ApplicationModules.getAddressId(address), entity);
            showWeather();
            // Only the visible page sets the activity's background, so pages fetched off screen do
            // not change it.
            if (getUserVisibleHint()) {
                activity.setBackgroundByName(entity.getCurrently().getIcon());
            }
        }
    }

    @Override
    public void onRequestError(RequestType requestType, int statusCode, String response) {
        // A failed fetch leaves a drawn forecast in place; only an empty page switches to the
        // no-network text.
        if (weather == null) {
            summaryText.setText(R.string.network_not_found);
        }
    }

    @Override
    public void onTemperatureUnitChanged() {
        showWeather();
    }

    @Override
    public void onTimeFormatChanged() {
        showWeather();
    }

    private int getOffsetMillis() {
        // The offset is hours as text and may be fractional: "5.5" gives 5.5 × 3,600,000 =
        // 19,800,000 ms, "-3" gives -10,800,000.
        return (int) (Float.parseFloat(weather.getOffset()) * 60 * 60 * 1000);
    }

    private Bundle getListArguments() {
        Bundle arguments = new Bundle();
        // The lists are copied into ArrayLists so they go into the Bundle as Serializable, which
        // DataPoint is.
        arguments.putSerializable("KEY_DAY", new ArrayList<>(weather.getDaily().getData()));
        arguments.putInt("KEY_OFFSET", getOffsetMillis());
        arguments.putString("KEY_TIMEZONE", weather.getTimezone());
        arguments.putString("KEY_ADDRESS_NAME", address.getFormatted_address());
        return arguments;
    }

    private void openDailyWeather() {
        // Does nothing until a forecast is stored.
        if (weather != null) {
            DailyWeatherFragment fragment = new DailyWeatherFragment();
            fragment.setArguments(getListArguments());
            activity.dailyWeatherFragment = fragment;
            open(fragment);
        }
    }

    private void openHourlyForecast() {
        if (weather != null) {
            Bundle arguments = getListArguments();
            arguments.putSerializable("KEY_HOURLY", new ArrayList<>(weather.getHourly().getData()));
            HourlyForecastFragment fragment = new HourlyForecastFragment();
            fragment.setArguments(arguments);
            activity.hourlyForecastFragment = fragment;
            open(fragment);
        }
    }

    private void openHourlyWeather(DataDay day) {
        // Day rows exist only after a forecast is drawn, so weather is set here; the address must
        // carry geometry.
        Location location = address.getGeometry().getLocation();
        HourlyWeatherFragment fragment = HourlyWeatherFragment.newInstance(address.getFormatted_address(),
                weather.getTimezone(), location.getLat(), location.getLng(), day.getTime());
        fragment.setDataDay(day);
        fragment.setUseCurrentAddress(address.isCurrentAddress);
        activity.hourlyWeatherFragment = fragment;
        open(fragment);
    }

    /**
     * Shows a detail screen over the pager; MainActivity's back handling undoes each step.
     */
    private void open(Fragment fragment) {
        activity.showFragment(fragment, true);
        activity.showBackgroundOnly(WeatherUtils.getBackgroundResByName(weather.getCurrently().getIcon()));
        activity.setLocationButtonsLocked(true);
        // Uses the static drawer layout that NavigationDrawerFragment.setUp stores, so setUp must
        // have run before any detail opens.
        NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }
}
