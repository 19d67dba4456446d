/*
 * Fills full-size hourly RecyclerView rows, inflated from item_hour_view, with the condition icon,
 * the temperature in the chosen unit, the local time, and the precipitation chance and type.
 * HourViewHolder finds each row's views once. onBindViewHolder then refills them for the DataHour
 * at the bound position, using the unit, clock and time-zone settings fixed at construction.
 * getItemCount reads the size of the list held by reference, so changes to that list show up only
 * after the RecyclerView is told to rebind.
 */
package com.ralbevik.weatherapps2019.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralbevik.weatherapps2019.R;
import com.ralbevik.weatherapps2019.utils.TimeFormatter;
import com.ralbevik.weatherapps2019.utils.WeatherUtils;
import com.ralbevik.weatherapps2019.models.weather.DataHour;
import com.ralbevik.weatherapps2019.weather.listeners.WeatherClickListener;
import com.ralbevik.weatherapps2019.weather.listeners.WeatherLongClickListener;

import java.util.ArrayList;

public class HourlyAdapter extends RecyclerView.Adapter<HourlyAdapter.HourViewHolder> {

    protected Context context;
    private ArrayList<DataHour> hours;
    private boolean use12HourClock;
    /**
     * When true, the stored temperature is shown as is. When false, it passes through
     * fahrenheitToCelsius, so stored temperatures are taken to be Fahrenheit.
     */
    private boolean useFahrenheit = false;
    private int timeZoneOffset = 0;
    private WeatherClickListener listener;
    private WeatherLongClickListener secondaryListener;

    public HourlyAdapter(Context context, ArrayList<DataHour> hours, int timeZoneOffset,
                         boolean unit, boolean use12HourClock,
                         WeatherClickListener listener, WeatherLongClickListener secondaryListener) {
        this.context = context;
        this.timeZoneOffset = timeZoneOffset;
        this.hours = hours;
        this.use12HourClock = use12HourClock;
        this.useFahrenheit = unit;
        this.listener = listener;
        this.secondaryListener = secondaryListener;
    }

    @Override
    public HourViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_hour_view, viewGroup, false);
        return new HourViewHolder(view);
    }

    @Override
    public void onBindViewHolder(HourViewHolder holder, final int position) {
        final DataHour hourly = hours.get(position);
        int resourceId = WeatherUtils.getWeatherIcon(hourly.getSummary(), hourly.getIcon(), true);
        holder.summaryIcon.setImageResource(resourceId);
        

        // Handle temperature unit conversion
        if (useFahrenheit) {
            // Math.round rounds half up, so 71.5 shows as "72" and -0.5 as "0".
            holder.temperatureText.setText(String.valueOf(Math.round(hourly.getTemperature())));
        } else {
            holder.temperatureText.setText(
                    String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(hourly.getTemperature()))));
        }

        // The timestamp is scaled by 1000 (seconds to milliseconds) and formatted with the stored
        // offset. The 12-hour text keeps the formatter's AM/PM marker exactly as returned.
        if (!use12HourClock) {
            holder.hourTimeText.setText(TimeFormatter.formatLocalTime(context, hourly.getTime() * 1000L, timeZoneOffset,
                    "HH:mm"));
        } else {
            holder.hourTimeText.setText(TimeFormatter.formatLocalTime(context, hourly.getTime() * 1000L, timeZoneOffset,
                    "hh:mm a"));
        }

        StringBuilder stringBuilder = new StringBuilder();
        // Null falls back to "0". The parsed value is multiplied by 100 and truncated, so "0.999"
        // gives "99%" and "0.25" gives "25%". An unparsable string is caught and shows "0%".
        try {
            int chance = (int) (100 *
                    Float.parseFloat(hourly.getPrecipProbability() != null ? hourly.getPrecipProbability() : "0"));
            stringBuilder.append(chance);
        } catch (NumberFormatException e) {
            stringBuilder.append("0");
        }
        stringBuilder.append("%");
        holder.rainIcon.setImageResource(
                WeatherUtils.getPrecipTypeIcon(hourly.getPrecipType()));
        holder.rainChanceText.setText(stringBuilder.toString());

    }

    @Override
    public int getItemCount() {
        return hours.size();
    }

    public class HourViewHolder extends RecyclerView.ViewHolder {
        public TextView temperatureText, hourTimeText, rainChanceText;
        public ImageView summaryIcon, rainIcon;
        private LinearLayout hourLayout;


        /**
         * Each lookup runs once per inflated row; onBindViewHolder relies on all six references
         * being set here.
         */
        public HourViewHolder(View itemView) {
            super(itemView);
            hourTimeText = itemView.findViewById(R.id.tvHourItem);
            temperatureText = itemView.findViewById(R.id.tvTemperature);
            summaryIcon = itemView.findViewById(R.id.iv_hourly_summary);
            rainChanceText = itemView.findViewById(R.id.tv_hourly_rain_probability);
            rainIcon = itemView.findViewById(R.id.iv_hourly_rain_probability);
            hourLayout = itemView.findViewById(R.id.ll_hour);

        }
    }
}
