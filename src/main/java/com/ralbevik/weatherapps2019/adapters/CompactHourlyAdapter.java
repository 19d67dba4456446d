/*
 * Binds a list of DataHour entries to compact RecyclerView rows inflated from item_hourly. Each
 * row shows a weather icon, the local hour, and the chance of precipitation with its type icon.
 * onCreateViewHolder inflates a row, and CompactHourViewHolder looks up its child views once.
 * onBindViewHolder then fills those views for the position, using the clock and time-zone settings
 * fixed by the constructor. The adapter reads the list it was given by reference, so getItemCount
 * follows that list's current size.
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
import com.ralbevik.weatherapps2019.fragments.LayoutConstants;
import com.ralbevik.weatherapps2019.models.weather.DataHour;
import com.ralbevik.weatherapps2019.weather.listeners.WeatherClickListener;
import com.ralbevik.weatherapps2019.weather.listeners.WeatherLongClickListener;
import com.utility.UtilsLib;

import java.util.ArrayList;

public class CompactHourlyAdapter extends RecyclerView.Adapter<CompactHourlyAdapter.CompactHourViewHolder> {

    protected Context context;
    private ArrayList<DataHour> hours;
    private boolean use12HourClock;
    private boolean useMetric;
    private int timeZoneOffset = 0;
    public int spacing = 0;
    private WeatherClickListener listener;
    private WeatherLongClickListener secondaryListener;

    public CompactHourlyAdapter(Context context, ArrayList<DataHour> hours, int timeZoneOffset, boolean unit
            , boolean use12HourClock,
                                WeatherClickListener listener, WeatherLongClickListener secondaryListener) {
        this.context = context;
        this.timeZoneOffset = timeZoneOffset;
        this.hours = hours;
        this.use12HourClock = use12HourClock;
        this.useMetric = unit;
        this.listener = listener;
        this.secondaryListener = secondaryListener;
    }

    @Override
    public CompactHourViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_hourly, viewGroup, false);

        return new CompactHourViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CompactHourViewHolder holder, final int position) {
        final DataHour hourly = hours.get(position);
        StringBuilder stringBuilder = new StringBuilder();
        // The time label's params are cast to LinearLayout.LayoutParams, so in item_hourly the
        // tvHourItem view must sit directly inside a LinearLayout, or this cast throws
        // ClassCastException.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.hourTimeText.getLayoutParams();

        int resourceId = WeatherUtils.getWeatherIcon(hourly.getSummary(), hourly.getIcon(), true);
        holder.iconImage.setImageResource(resourceId);


        // Width is set on every bind, in both branches, because a recycled row keeps the width
        // from its previous binding. The 12-hour text gets LayoutConstants.TWELVE_HOUR_WIDTH dp
        // instead of 50 dp.
        if (!use12HourClock) {
            layoutParams.width = UtilsLib.convertDPtoPixel(context, 50);
            // getTime() is treated as seconds and scaled by 1000 in long arithmetic, so the
            // formatter receives milliseconds together with the stored offset.
            holder.hourTimeText.setText(TimeFormatter.formatLocalTime(context, hourly.getTime() * 1000L, timeZoneOffset, "HH:mm"));
        } else {
            layoutParams.width = UtilsLib.convertDPtoPixel(context, LayoutConstants.TWELVE_HOUR_WIDTH);
            // The AM/PM text is lower-cased and every dot is removed, so "02:30 PM" shows as
            // "02:30 pm" and "02:30 p.m." also ends as "02:30 pm".
            holder.hourTimeText.setText(TimeFormatter.formatLocalTime(context, hourly.getTime() * 1000L, timeZoneOffset,
                    "hh:mm a").toLowerCase().replaceAll("\\.", ""));
        }
        // Reassigning the params makes the view lay out again with the width chosen above.
        holder.hourTimeText.setLayoutParams(layoutParams);


        // A null probability parses as "0". The float is scaled by 100 and truncated, so "0.25"
        // gives "25%" and "0.999" gives "99%". A non-numeric string lands in the catch and shows
        // "0%".
        try {
            int chance = (int) (100 * Float.parseFloat(hourly.getPrecipProbability() != null ?
                    hourly.getPrecipProbability() : "0"));

            stringBuilder.append(chance);
        } catch (NumberFormatException e) {
            stringBuilder.append("0");
        }
        stringBuilder.append("%");
        holder.rainIcon.setImageResource(WeatherUtils.getPrecipTypeIcon(hourly.getPrecipType()));
        holder.rainChanceText.setText(stringBuilder.toString());
    }


    @Override
    public int getItemCount() {
        return hours.size();
    }

    public class CompactHourViewHolder extends RecyclerView.ViewHolder {
        public TextView hourTimeText, rainChanceText;
        public ImageView iconImage;
        private LinearLayout hourLayout;
        public ImageView rainIcon;


        /**
         * Child views are found once per inflated row, so later binds reuse these references
         * without searching the view tree again.
         */
        public CompactHourViewHolder(View itemView) {
            super(itemView);
            hourTimeText = itemView.findViewById(R.id.tvHourItem);
            iconImage = itemView.findViewById(R.id.ivIconHourly);
            hourLayout = itemView.findViewById(R.id.ll_hour);
            rainChanceText = itemView.findViewById(R.id.tv_hourly_rain_probability);
            rainIcon = itemView.findViewById(R.id.iv_hourly_rain_probability);

        }
    }
}
