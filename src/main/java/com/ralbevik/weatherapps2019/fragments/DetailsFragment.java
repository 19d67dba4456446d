/*
 * showDetails builds the dialog's title and a multi-line text from one forecast point, stores them
 * in fields and then shows the fragment. onCreateDialog reads those fields, so showDetails must
 * run first. Each value is formatted through WeatherUtils, TimeFormatter or BaseWidgetProvider.
 * The precipitation and pressure units come from SharedPreference keys, with mm and mbar when
 * unset.
 */
package com.ralbevik.weatherapps2019.fragments;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import com.ralbevik.weatherapps2019.R;
import com.ralbevik.weatherapps2019.models.Precipitation;
import com.ralbevik.weatherapps2019.models.Pressure;
import com.ralbevik.weatherapps2019.models.weather.DataDay;
import com.ralbevik.weatherapps2019.models.weather.DataHour;
import com.ralbevik.weatherapps2019.models.weather.DataPoint;
import com.ralbevik.weatherapps2019.utils.TimeFormatter;
import com.ralbevik.weatherapps2019.utils.WeatherUtils;
import com.ralbevik.weatherapps2019.widgets.base.BaseWidgetProvider;
import com.utility.SharedPreference;

import java.text.DecimalFormat;

/**
 * A dialog listing every value of one hour or one day of the forecast.
 */
public class DetailsFragment extends DialogFragment {
    /**
     * Both are filled by showDetails before show and only read in onCreateDialog.
     */
    private String title;
    private String details;

    /**
     * Shows the values of day, or of hour when day is null. The context must be the activity.
     */
    public void showDetails(Context context, DataDay day, DataHour hour, int offsetMillis, String timeZone, String moonPhase) {
        // Lines common to hours and days are read from this shared DataPoint.
        DataPoint point = day != null ? day : hour;
        // The summary is the first line; every addLine starts a new line after it.
        StringBuilder text = new StringBuilder(WeatherUtils.getSummaryText(point.getSummary(), context));
        if (day != null) {
            title = WeatherUtils.formatDay(day.getTime(), timeZone, context);
            addLine(text, context, R.string.details_temperature_max, WeatherUtils.formatTemperature(context, day.getTemperatureMax()));
            addLine(text, context, R.string.details_temperature_min, WeatherUtils.formatTemperature(context, day.getTemperatureMin()));
            addLine(text, context, R.string.details_feels_like, WeatherUtils.formatTemperature(context, day.getApparentTemperatureMax()));
            // For a day its own moon phase replaces the argument; for an hour the argument is used
            // as given.
            moonPhase = day.getMoonPhase();
        } else {
            // Hour times are in seconds, e.g. 1,600,000,000 becomes 1,600,000,000,000 ms.
            long millis = hour.getTime() * 1000L;
            title = TimeFormatter.formatDate(context, millis, offsetMillis) + " " + TimeFormatter.formatDefaultTime(context, millis, offsetMillis);
            addLine(text, context, R.string.details_temperature, WeatherUtils.formatTemperature(context, hour.getTemperature()));
            addLine(text, context, R.string.details_feels_like, WeatherUtils.formatTemperature(context, hour.getApparentTemperature()));
        }
        addLine(text, context, R.string.details_dew_point, WeatherUtils.formatTemperature(context, point.getDewPoint()));
        // Humidity is a fraction: 0.67 shows as 67 %.
        addLine(text, context, R.string.details_humidity, Math.round(point.getHumidity() * 100) + " %");
        // A missing probability counts as "0"; "0.35" then shows as 35%.
        String probability = point.getPrecipProbability() == null ? "0" : point.getPrecipProbability();
        addLine(text, context, R.string.lbl_rain_probability, "(" + WeatherUtils.getPrecipTypeText(context, point.getPrecipType()) + ") "
                + Math.round(100 * Double.parseDouble(probability)) + "%");
        // The stored unit is compared as text, with mm when nothing is stored.
        if (SharedPreference.getString(context, "PRECIPITATION_UNIT", Precipitation.mm.toString()).equals(Precipitation.mm.toString())) {
            // One decimal: 1.234 mm gives Math.round(12.34) = 12, shown as 1.2.
            addLine(text, context, R.string.details_weather_precipitation, Math.round(WeatherUtils.convertToMillimeter(point.getPrecipIntensity()) * 10) / 10.0
                    + " " + context.getString(R.string.unit_mm));
        } else {
            // The raw intensity with two decimals: 0.0456 gives Math.round(4.56) = 5, shown as
            // 0.05.
            addLine(text, context, R.string.details_weather_precipitation, Math.round(point.getPrecipIntensity() * 100) / 100.0
                    + " " + context.getString(R.string.unit_in));
        }
        addLine(text, context, R.string.details_weather_wind_speed, BaseWidgetProvider.formatWindSpeed(context, point.getWindSpeed()));
        addLine(text, context, R.string.details_weather_wind_direct, WeatherUtils.getWindDirection(point.getWindBearing(), context));
        Pressure pressureUnit = Pressure.valueOf(SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()));
        // mmHg and inHg are converted; any other unit shows the raw pressure.
        double pressure = pressureUnit == Pressure.mmHg ? WeatherUtils.convertToMmHg(point.getPressure())
                : pressureUnit == Pressure.inHg ? WeatherUtils.convertToInHg(point.getPressure()) : point.getPressure();
        // inHg keeps up to three decimals, 29.9213 giving "29.921"; other units are rounded to a
        // whole number.
        addLine(text, context, R.string.details_pressure, (pressureUnit == Pressure.inHg ? new DecimalFormat("#0.###").format(pressure)
                : String.valueOf(Math.round(pressure))) + " " + WeatherUtils.formatUnit(context, pressureUnit));
        addLine(text, context, R.string.details_cloud_cover, Math.round(point.getCloudCover() * 100) + " %");
        // The index is truncated for the number, 5.7 giving 5, while the level text gets the full
        // value.
        addLine(text, context, R.string.details_uv_index, (int) point.getUvIndex() + " (" + WeatherUtils.getUvIndexLevel(context, point.getUvIndex()) + ")");
        addLine(text, context, R.string.details_ozone, point.getOzone() + " " + context.getString(R.string.unit_dobson));
        // The moon phase arrives as text and is parsed here for both days and hours.
        addLine(text, context, R.string.lbl_moon_phases, WeatherUtils.getMoonPhaseName(Double.parseDouble(moonPhase), context));
        details = text.toString();
        // The cast requires the context to be an AppCompatActivity.
        show(((AppCompatActivity) context).getSupportFragmentManager(), "details");
    }

    private static void addLine(StringBuilder text, Context context, int labelRes, String value) {
        // Each line is a newline, the label, a space and the value.
        text.append('\n').append(context.getString(labelRes)).append(' ').append(value);
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The OK button has no listener; pressing it just closes the dialog.
        return new AlertDialog.Builder(getActivity()).setTitle(title).setMessage(details)
                .setPositiveButton(android.R.string.ok, null).create();
    }
}
