/*
 * Supplies ListView rows that describe either hourly or daily weather in detail: time and date,
 * icon, temperatures, rain chance, precipitation, wind, pressure, humidity, cloud cover, ozone, UV
 * index and moon phase. The type string given at construction decides which list getCount,
 * getItem, getView and openDetails read, and that list's entries are cast to DataHour or DataDay
 * to match. getView inflates or reuses a row and fills it. refreshHolder then posts a check that
 * reveals an extra details section whenever any value label is truncated. Each row's details
 * button opens one shared DetailsFragment. Precipitation and pressure units are read from shared
 * preferences on every bind.
 */
package com.ralbevik.weatherapps2019.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralbevik.weatherapps2019.R;
import com.ralbevik.weatherapps2019.utils.LocaleHelper;
import com.ralbevik.weatherapps2019.utils.TimeFormatter;
import com.ralbevik.weatherapps2019.utils.WeatherUtils;
import com.ralbevik.weatherapps2019.fragments.DetailsFragment;
import com.ralbevik.weatherapps2019.models.Precipitation;
import com.ralbevik.weatherapps2019.models.Pressure;
import com.ralbevik.weatherapps2019.models.weather.DataDay;
import com.ralbevik.weatherapps2019.models.weather.DataHour;
import com.ralbevik.weatherapps2019.weather.WeatherType;
import com.ralbevik.weatherapps2019.widgets.base.BaseWidgetProvider;
import com.utility.SharedPreference;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class WeatherDetailsAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<Object> hourlyItems;
    private ArrayList<Object> dailyItems;
    /**
     * This zone name is used for daily date labels and passed to DetailsFragment. Time labels use
     * timeZoneOffset instead.
     */
    private String timeZone = "";
    private boolean useFahrenheit;
    /**
     * This value is compared with WeatherType.HOURLY and WeatherType.DAILY. Any value other than
     * DAILY makes getCount and getItem use the hourly list.
     */
    private String dataType;
    private int timeZoneOffset = 0;
    private boolean use12HourClock;
    /**
     * Every hourly row shows this single value, and getView parses it with Double.parseDouble, so
     * it must stay a numeric string. Daily rows use each day's own phase instead.
     */
    private String moonPhase = "0";

    /**
     * The fragment is created on the first details click and reused for every later one.
     */
    private DetailsFragment detailsFragment;

    public WeatherDetailsAdapter(Context context,
                                 ArrayList<Object> hourlyItems,
                                 ArrayList<Object> dailyItems,
                                 String timeZone,
                                 int timeZoneOffset,
                                 String type,
                                 boolean useFahrenheit,
                                 boolean use12HourClock) {

        this.context = context;
        this.hourlyItems = hourlyItems;
        this.dailyItems = dailyItems;
        this.timeZoneOffset = timeZoneOffset;
        this.timeZone = timeZone;
        this.dataType = type;
        this.useFahrenheit = useFahrenheit;
        this.use12HourClock = use12HourClock;


    }

    /**
     * The new phase appears only when hourly rows are next bound; rows already on screen keep
     * their text until getView runs for them again.
     */
    public void setMoonPhase(String moonPhase) {
        this.moonPhase = moonPhase;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getCount() {
        return dataType.equals(WeatherType.DAILY) ? (dailyItems.size()) : (hourlyItems.size());
    }

    @Override
    public Object getItem(int position) {
        return dataType.equals(WeatherType.DAILY) ? dailyItems.get(position) : hourlyItems.get(position);
    }

    /**
     * Holds one row's child views and is stored as the row view's tag, so a recycled row skips the
     * findViewById calls.
     */
    public class DetailsViewHolder {
        TextView timeText;
        TextView dateText;
        TextView humidityText;
        TextView chanceOfRainText;
        TextView precipitationText;
        TextView windSpeedText;
        TextView windChillText;
        TextView dewPointText;
        TextView cloudCoverText;
        TextView ozoneText;
        TextView pressureText;
        TextView temperatureText;
        TextView minTemperatureText;
        TextView maxTemperatureText;
        TextView windDirectionText;
        TextView dayText;
        TextView summaryText;
        TextView moonPhaseText;
        TextView uvIndexText;
        ViewGroup container;
        ImageView weatherIcon;
        ImageView backgroundImage;
        LinearLayout temperatureLayout;
        LinearLayout minMaxTemperatureLayout;
        TextView temperatureUnitText;
        View blurView;
        View detailsLayout;
        View detailsButton;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        DetailsViewHolder viewHolder;
        if (getItemViewType(position) == 1) {
            if (view == null) {
                viewHolder = new DetailsViewHolder();

            } else {
                viewHolder = (DetailsViewHolder) view.getTag();
            }
            viewHolder.container.setBackgroundDrawable(null);
        } else {
            // A new row is inflated and every child is looked up once. The holder is then attached
            // with setTag so the else branch can fetch it from a recycled view.
            if (view == null) {
                viewHolder = new DetailsViewHolder();

                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.item_list_details_wethear, parent, false);


                viewHolder.timeText = view.findViewById(R.id.tvTimeHour);

                viewHolder.dateText = view.findViewById(R.id.tvDateHourly);

                viewHolder.humidityText = view.findViewById(R.id.tvHumidity);
                viewHolder.chanceOfRainText = view.findViewById(R.id.tv_chance_of_rain);
                viewHolder.precipitationText = view.findViewById(R.id.tvPrecipitation);
                viewHolder.windSpeedText = view.findViewById(R.id.tvWidSpeed);
                viewHolder.windChillText = view.findViewById(R.id.tvWillChill);
                viewHolder.dewPointText = view.findViewById(R.id.tvDewPoint);
                viewHolder.cloudCoverText = view.findViewById(R.id.tvCloudCover);
                viewHolder.ozoneText = view.findViewById(R.id.tv_ozone);
                viewHolder.pressureText = view.findViewById(R.id.tvPressure);
                viewHolder.weatherIcon = view.findViewById(R.id.ivWeather);
                viewHolder.temperatureText = view.findViewById(R.id.tvTemperature);
                viewHolder.minTemperatureText = view.findViewById(R.id.tvMinTemperature);
                viewHolder.maxTemperatureText = view.findViewById(R.id.tvMaxTemperature);
                viewHolder.windDirectionText = view.findViewById(R.id.tvWindDrect);
                viewHolder.dayText = view.findViewById(R.id.tvDay);
                viewHolder.summaryText = view.findViewById(R.id.tv_summary_item);
                viewHolder.temperatureUnitText = view.findViewById(R.id.tvTypeTemperature);
                viewHolder.temperatureLayout = view.findViewById(R.id.llTemperature);
                viewHolder.minMaxTemperatureLayout = view.findViewById(R.id.llMinMaxTemperature);
                viewHolder.uvIndexText = view.findViewById(R.id.tv_uv_index);
                viewHolder.moonPhaseText = view.findViewById(R.id.tv_moon_phases);
                viewHolder.backgroundImage = view.findViewById(R.id.img_background);
                viewHolder.blurView = view.findViewById(R.id.img_blur);
                viewHolder.detailsLayout = view.findViewById(R.id.ll_detail_weather_item);
                viewHolder.detailsButton = view.findViewById(R.id.tv_detail_weather_item);
                view.setTag(viewHolder);
            } else {
                viewHolder = (DetailsViewHolder) view.getTag();
            }
            // Rows are recycled, so the blur, the details section and the date visibility are
            // reset before each bind. refreshHolder may reveal the details section again
            // afterwards.
            viewHolder.blurView.setVisibility(View.GONE);
            viewHolder.detailsLayout.setVisibility(View.GONE);
            viewHolder.dateText.setVisibility(View.VISIBLE);

            // This pattern keeps at least one integer digit and up to three fraction digits,
            // dropping trailing zeros: 0.12345 prints "0.123", 2.5 prints "2.5" and 3.0 prints
            // "3".
            DecimalFormat df = new DecimalFormat("#0.###");

            // A new listener is set on every bind so that it captures this call's position, not
            // the position the recycled row showed before.
            viewHolder.detailsButton.setOnClickListener(clickedView -> openDetails(position, clickedView));

            int resourceId;
            // Each builder starts with its localized label and a space. The value is appended in
            // the hourly or daily branch, and the text is trimmed when it is applied.
            StringBuilder windDirect = new StringBuilder();
            windDirect.append(context.getString(R.string.details_weather_wind_direct)).append(" ");

            StringBuilder rainProbability = new StringBuilder();
            rainProbability.append(context.getString(R.string.lbl_rain_probability)).append(" ");

            StringBuilder moonPhases = new StringBuilder();
            moonPhases.append(context.getString(R.string.lbl_moon_phases)).append(" ");

            // The summary is shown only when the resource locale's language code starts with "en"
            // or "vi"; otherwise the summary view is hidden.
            if (LocaleHelper.getLocale(context.getResources())
                    .getLanguage().startsWith("en") || LocaleHelper.getLocale(context.getResources()).getLanguage().startsWith("vi")) {
                viewHolder.summaryText.setVisibility(View.VISIBLE);
            } else {
                viewHolder.summaryText.setVisibility(View.GONE);
            }
            // Hourly rows show a single temperature and hide the day label and the min/max block.
            if (dataType.equals(WeatherType.HOURLY)) {
                DataHour hour = (DataHour) hourlyItems.get(position);


                viewHolder.dayText.setVisibility(View.GONE);
                viewHolder.temperatureLayout.setVisibility(View.VISIBLE);
                viewHolder.minMaxTemperatureLayout.setVisibility(View.GONE);

                // Builds "<label> (<type>) <chance>%". The space is appended before the parse
                // runs, so on NumberFormatException the fallback "0" still follows it. A null
                // probability reads as "0", and "0.25" gives 25.
                rainProbability.append("(")
                        .append(WeatherUtils.getPrecipTypeText(context, hour.getPrecipType())).append(")");
                try {
                    rainProbability.append(" ").append((int)
                            (100 * Float.parseFloat(hour.getPrecipProbability() != null ? hour.getPrecipProbability() : "0")));
                } catch (NumberFormatException e) {
                    rainProbability.append("0");
                }
                rainProbability.append("%");

                viewHolder.summaryText.setText(WeatherUtils.getHourSummary(hour.getSummary(), context));
                // In Fahrenheit mode the stored values are shown unchanged with "F". Otherwise
                // each value passes through fahrenheitToCelsius and the unit is "C". The
                // wind-chill field shows the apparent temperature.
                if (useFahrenheit) {
                    viewHolder.dewPointText.setText(String.valueOf(Math.round(hour.getDewPoint())));
                    viewHolder.temperatureText.setText(String.valueOf(Math.round(hour.getTemperature())));
                    viewHolder.temperatureUnitText.setText("F");
                    viewHolder.windChillText.setText(String.valueOf(Math.round(hour.getApparentTemperature())));
                } else {
                    viewHolder.dewPointText
                            .setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(hour.getDewPoint()))));
                    viewHolder.temperatureText
                            .setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(hour.getTemperature()))));
                    viewHolder.temperatureUnitText.setText("C");
                    viewHolder.windChillText
                            .setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(hour.getApparentTemperature()))));

                }

                // The preference defaults to mm. Only that value converts the intensity with
                // convertToMillimeter; any other stored value prints the raw intensity with the
                // inch unit.
                if (SharedPreference.getString(context, "PRECIPITATION_UNIT", Precipitation.mm.toString()).equals(Precipitation.mm.toString())) {
                    viewHolder.precipitationText.setText(df.format(WeatherUtils.convertToMillimeter(hour.getPrecipIntensity()))
                            + " " + context.getString(R.string.unit_mm));
                } else {
                    viewHolder.precipitationText.setText(df.format(hour.getPrecipIntensity()) + " "
                            + context.getString(R.string.unit_in));
                }

                // The speed string comes from BaseWidgetProvider.formatWindSpeed and is prefixed
                // with the localized label and a space.
                String windSpeed = context.getString(R.string.details_weather_wind_speed);
                String value = BaseWidgetProvider.formatWindSpeed(context, hour.getWindSpeed());
                viewHolder.windSpeedText.setText(windSpeed + " " + value);


                // The preference, which defaults to mbar, is read again for each test. mmHg is
                // rounded after conversion, and inHg keeps up to three decimals. hPa and every
                // other value print the same rounded raw number with different unit labels.
                if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.mmHg.toString()))
                    viewHolder.pressureText.setText(Math.round(WeatherUtils.convertToMmHg(hour.getPressure())) + " " + context.getString(R.string.unit_mmHg));
                else if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.inHg.toString()))
                    viewHolder.pressureText.setText(df.format(WeatherUtils.convertToInHg(hour.getPressure())) + " " + context.getString(R.string.unit_inHg));
                else if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.hPa.toString()))
                    viewHolder.pressureText.setText(Math.round(hour.getPressure()) + " " + context.getString(R.string.unit_hPa));
                else
                    viewHolder.pressureText.setText(Math.round(hour.getPressure()) + " " + context.getString(R.string.unit_mbar));


                // The shown number is truncated, so 5.8 shows "5", while the level text is
                // computed from the unrounded value.
                int uvIndex = (int) hour.getUvIndex();
                String uvIndexVal = WeatherUtils.getUvIndexLevel(context, hour.getUvIndex());

                viewHolder.uvIndexText.setText(uvIndex + " (" + uvIndexVal + ")");


                // The timestamp is scaled from seconds to milliseconds and formatted with the
                // stored offset, as 24-hour or 12-hour text.
                if (!use12HourClock) {
                    viewHolder.timeText
                            .setText(TimeFormatter.formatLocalTime(context, hour.getTime() * 1000L, timeZoneOffset, "HH:mm"));

                } else {
                    viewHolder.timeText
                            .setText(TimeFormatter.formatLocalTime(context, hour.getTime() * 1000L, timeZoneOffset, "hh:mm a"));

                }


                // The date uses the same scaled timestamp and offset as the time label above it.
                viewHolder.dateText.setText(TimeFormatter.formatDate(context, hour.getTime() * 1000L, timeZoneOffset));

                // Fractions become whole percents, so 0.456 rounds to "46 %".
                viewHolder.cloudCoverText.setText(Math.round(hour.getCloudCover() * 100.0) + " %");
                viewHolder.humidityText.setText(Math.round(hour.getHumidity() * 100.0) + " %");
                viewHolder.ozoneText.setText(hour.getOzone() + " " + context.getString(R.string.unit_dobson));

                resourceId = WeatherUtils.getWeatherIcon(hour.getSummary(), hour.getIcon(), true);
                windDirect.append(WeatherUtils.getWindDirection(hour.getWindBearing(), context));

                moonPhases.append(WeatherUtils.getMoonPhaseName(Double.parseDouble(moonPhase), context));

            } else {
                // This fallback icon remains only when dataType is neither HOURLY nor DAILY; the
                // daily branch below overwrites it.
                resourceId = R.drawable.ic_cloudy_max;

            }


            // Daily rows show the day label and the min/max block, and hide the single temperature
            // layout and its text.
            if (dataType.equals(WeatherType.DAILY)) {
                DataDay day = (DataDay) dailyItems.get(position);

                viewHolder.dayText.setVisibility(View.VISIBLE);
                viewHolder.temperatureLayout.setVisibility(View.GONE);
                viewHolder.minMaxTemperatureLayout.setVisibility(View.VISIBLE);

                // The rain text uses the same format and the same null and parse fallbacks as the
                // hourly rain text, built from the day's type and probability.
                rainProbability.append("(").append(WeatherUtils.getPrecipTypeText(context, day.getPrecipType())).append(")");
                try {
                    rainProbability.append(" ").append((int)
                            (100 * Float.parseFloat(day.getPrecipProbability() != null ? day.getPrecipProbability() : "0")));
                } catch (NumberFormatException e) {
                    rainProbability.append("0");
                }
                rainProbability.append("%");


                viewHolder.summaryText.setText(WeatherUtils.getDaySummary(day.getSummary(), context));

                // In Fahrenheit mode the values are shown unchanged. The wind-chill field here
                // uses the day's maximum apparent temperature.
                if (useFahrenheit) {
                    viewHolder.windChillText
                            .setText(String.valueOf(Math.round(day.getApparentTemperatureMax())));
                    viewHolder.dewPointText
                            .setText(String.valueOf(Math.round(day.getDewPoint())));
                    viewHolder.maxTemperatureText
                            .setText(String.valueOf(Math.round(day.getTemperatureMax())));
                    viewHolder.minTemperatureText
                            .setText(String.valueOf(Math.round(day.getTemperatureMin())));
                } else {
                    viewHolder.windChillText
                            .setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(day.getApparentTemperatureMax()))));
                    viewHolder.dewPointText
                            .setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(day.getDewPoint()))));
                    viewHolder.maxTemperatureText
                            .setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(day.getTemperatureMax()))));
                    viewHolder.minTemperatureText
                            .setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(day.getTemperatureMin()))));
                }

                // The unit test matches the hourly branch: the mm default converts the intensity,
                // and any other value prints the raw intensity in inches.
                if (SharedPreference.getString(context, "PRECIPITATION_UNIT", Precipitation.mm.toString())
                        .equals(Precipitation.mm.toString())) {
                    viewHolder.precipitationText.setText(df.format(WeatherUtils.convertToMillimeter(day.getPrecipIntensity()))
                            + " " + context.getString(R.string.unit_mm));
                } else {
                    viewHolder.precipitationText.setText(df.format(day.getPrecipIntensity())
                            + " " + context.getString(R.string.unit_in));
                }
                String windSpeed = context.getString(R.string.details_weather_wind_speed);
                String value = BaseWidgetProvider.formatWindSpeed(context, day.getWindSpeed());
                viewHolder.windSpeedText.setText(windSpeed + " " + value);

                // Pressure follows the same four-way choice as the hourly branch, rereading the
                // preference for each test.
                if (SharedPreference.getString(context,
                        "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.mmHg.toString()))
                    viewHolder.pressureText.setText(Math.round(WeatherUtils.convertToMmHg(day.getPressure())) + " " + context.getString(R.string.unit_mmHg));
                else if (SharedPreference.getString(context,
                        "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.inHg.toString()))
                    viewHolder.pressureText.setText(df.format(WeatherUtils.convertToInHg(day.getPressure())) + " " + context.getString(R.string.unit_inHg));
                else if (SharedPreference.getString(context,
                        "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.hPa.toString()))
                    viewHolder.pressureText.setText(Math.round(day.getPressure()) + " " + context.getString(R.string.unit_hPa));
                else
                    viewHolder.pressureText.setText(Math.round(day.getPressure()) + " " + context.getString(R.string.unit_mbar));

                // Truncation works as in the hourly branch: a UV index of 5.8 shows "5" followed
                // by the level computed from 5.8.
                int uvIndex = (int) day.getUvIndex();
                String uvIndexVal = WeatherUtils.getUvIndexLevel(context, day.getUvIndex());

                viewHolder.uvIndexText.setText(uvIndex + " (" + uvIndexVal + ")");


                viewHolder.cloudCoverText.setText(Math.round(day.getCloudCover() * 100.0) + " %");
                // The date label comes from formatDay with the zone name, while the time label
                // uses formatDefaultTime with the numeric offset.
                String dateText = WeatherUtils.formatDay(day.getTime(), timeZone, context);
                viewHolder.dayText.setText("");

                viewHolder.dateText.setText(dateText);
                viewHolder.timeText.setText(TimeFormatter.formatDefaultTime(context, day.getTime() * 1000L, timeZoneOffset));

                viewHolder.humidityText.setText(Math.round(day.getHumidity() * 100.0) + " %");

                viewHolder.temperatureText.setVisibility(View.GONE);
                viewHolder.ozoneText.setText(day.getOzone() + " " + context.getString(R.string.unit_dobson));
                resourceId = WeatherUtils.getWeatherIcon(day.getSummary(), day.getIcon(), true);
                windDirect.append(WeatherUtils.getWindDirection(day.getWindBearing(), context));
                // Each day's own phase string is parsed here, so a non-numeric phase throws
                // NumberFormatException out of getView.
                moonPhases.append(WeatherUtils.getMoonPhaseName(Double.parseDouble(day.getMoonPhase()), context));


            }
            // By this point, the hourly branch, the daily branch or the fallback has set
            // resourceId.
            viewHolder.weatherIcon.setImageResource(resourceId);


            // trim drops the trailing space left after a label when no value was appended.
            viewHolder.windDirectionText.setText(windDirect.toString().trim());
            viewHolder.chanceOfRainText.setText(rainProbability.toString().trim());
            viewHolder.moonPhaseText.setText(moonPhases.toString().trim());

        }
        // This runs for every row: it hides the details section and queues the truncation check.
        refreshHolder(viewHolder);
        return view;

    }

    /**
     * Only the entry that matches dataType is passed on, and the other stays null; for any other
     * type both are null. The fragment receives the adapter's offset, zone name and moon phase.
     */
    private void openDetails(int position, View view) {
        if (detailsFragment == null) {
            detailsFragment = new DetailsFragment();
        }
        DataHour hour = null;
        DataDay day = null;
        if (dataType.equals(WeatherType.HOURLY)) {
            hour = (DataHour) hourlyItems.get(position);
        } else if (dataType.equals(WeatherType.DAILY)) {
            day = (DataDay) dailyItems.get(position);
        }
        detailsFragment.showDetails(context, day, hour, timeZoneOffset, timeZone, moonPhase);
    }

    /**
     * A null holder returns at once. Truncation can be measured only after the text is laid out,
     * so the check is posted to a Handler on the calling thread's looper instead of running here.
     */
    public void refreshHolder(DetailsViewHolder holder) {
        if (holder == null) {
            return;
        }
        holder.detailsLayout.setVisibility(View.GONE);
        // Check the text views after the current layout pass
        new Handler().post(() -> showDetailsIfTruncated(holder));
    }

    /**
     * The details section is revealed if any of the thirteen value labels reports truncation;
     * otherwise it stays hidden, as refreshHolder left it. The time, date and day labels are not
     * checked.
     */
    private static void showDetailsIfTruncated(DetailsViewHolder holder) {
        if (WeatherUtils.isTextTruncated(holder.humidityText) ||
                WeatherUtils.isTextTruncated(holder.chanceOfRainText) ||
                WeatherUtils.isTextTruncated(holder.precipitationText) ||
                WeatherUtils.isTextTruncated(holder.windSpeedText) ||
                WeatherUtils.isTextTruncated(holder.windChillText) ||
                WeatherUtils.isTextTruncated(holder.dewPointText) ||
                WeatherUtils.isTextTruncated(holder.cloudCoverText) ||
                WeatherUtils.isTextTruncated(holder.pressureText) ||
                WeatherUtils.isTextTruncated(holder.ozoneText) ||
                WeatherUtils.isTextTruncated(holder.summaryText) ||
                WeatherUtils.isTextTruncated(holder.uvIndexText) ||
                WeatherUtils.isTextTruncated(holder.moonPhaseText) ||
                WeatherUtils.isTextTruncated(holder.windDirectionText)) {
            holder.detailsLayout.setVisibility(View.VISIBLE);
        }
    }
}
