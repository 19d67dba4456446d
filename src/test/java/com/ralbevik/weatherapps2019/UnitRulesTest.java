package com.ralbevik.weatherapps2019;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.ralbevik.weatherapps2019.adapters.WeatherDetailsAdapter;
import com.ralbevik.weatherapps2019.fragments.UnitSettingsDialogFragment;
import com.ralbevik.weatherapps2019.models.weather.DataDay;
import com.ralbevik.weatherapps2019.models.weather.DataHour;
import com.ralbevik.weatherapps2019.utils.DateFormats;
import com.ralbevik.weatherapps2019.utils.WeatherUtils;
import com.ralbevik.weatherapps2019.weather.WeatherType;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;

/**
 * The rules the detail lists and the units dialog rest on: unit conversions and the wind, pressure,
 * precipitation and temperature branches of both row kinds; the date-format list's positions.
 */
@RunWith(RobolectricTestRunner.class)
public class UnitRulesTest {
    /**
     * Gson's lenient reader accepts the unquoted names and the single quotes. The values use the
     * units the rows convert from: wind 10 mph, pressure 1000 hPa, precipitation 0.5 in,
     * temperatures in Fahrenheit.
     */
    private static final String POINT = "time:0,summary:'Snow',dewPoint:32,pressure:1000,windSpeed:10,"
            + "precipIntensity:0.5,precipProbability:'0.45',precipType:'snow'";
    private AppCompatActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    @Test
    public void bothRowKindsShowEveryUnitBranch() {
        DataHour hour = new Gson().fromJson("{" + POINT + ",temperature:50,apparentTemperature:41}", DataHour.class);
        DataDay day = new Gson().fromJson("{" + POINT + ",temperatureMax:212,temperatureMin:-40,moonPhase:'0.5'}", DataDay.class);
        // 10 mph is 16.09 km/h, 4.47 m/s, 8.69 knots and 14.67 ft/s, each shown rounded to the
        // nearest whole. 1000 hPa is 750.06 mmHg and 29.53 inHg. 0.5 in is 12.7 mm.
        String[][] cases = {
                {"WIND_SPEED_UNIT", "Mph", R.id.tvWidSpeed + "", "Wind speed: 10 mph"},
                {"WIND_SPEED_UNIT", "Kmh", R.id.tvWidSpeed + "", "Wind speed: 16 km/h"},
                {"WIND_SPEED_UNIT", "Ms", R.id.tvWidSpeed + "", "Wind speed: 4 m/s"},
                {"WIND_SPEED_UNIT", "Knot", R.id.tvWidSpeed + "", "Wind speed: 9 knot"},
                {"WIND_SPEED_UNIT", "Fts", R.id.tvWidSpeed + "", "Wind speed: 15 ft/s"},
                {"PRESSURE_UNIT", "mmHg", R.id.tvPressure + "", "750 mmHg"},
                {"PRESSURE_UNIT", "inHg", R.id.tvPressure + "", "29.53 inHg"},
                {"PRESSURE_UNIT", "hPa", R.id.tvPressure + "", "1000 hPa"},
                {"PRESSURE_UNIT", "mbar", R.id.tvPressure + "", "1000 mbar"},
                {"PRECIPITATION_UNIT", "mm", R.id.tvPrecipitation + "", "12.7 mm"},
                {"PRECIPITATION_UNIT", "in", R.id.tvPrecipitation + "", "0.5 in"},
        };
        // Each row is built after the preference is set, so the unit is read when the row is made.
        for (String[] unit : cases) {
            SharedPreference.setString(activity, unit[0], unit[1]);
            assertEquals(unit[1], unit[3], text(row(WeatherType.HOURLY, hour, false), Integer.parseInt(unit[2])));
            assertEquals(unit[1], unit[3], text(row(WeatherType.DAILY, day, false), Integer.parseInt(unit[2])));
        }
        View hourRow = row(WeatherType.HOURLY, hour, false);
        // 50 F is 10 C. The unit letter sits in its own view.
        assertEquals("10C", text(hourRow, R.id.tvTemperature) + text(hourRow, R.id.tvTypeTemperature));
        // Apparent 41 F becomes 5 and dew point 32 F becomes 0.
        assertEquals("5 0", text(hourRow, R.id.tvWillChill) + " " + text(hourRow, R.id.tvDewPoint));
        // The label reads "Chance of rain" even for snow. A probability of 0.45 shows as 45%.
        assertEquals("Chance of rain (Snow) 45%", text(hourRow, R.id.tv_chance_of_rain));
        hourRow = row(WeatherType.HOURLY, hour, true);
        assertEquals("50F", text(hourRow, R.id.tvTemperature) + text(hourRow, R.id.tvTypeTemperature));
        View dayRow = row(WeatherType.DAILY, day, false);
        // 212 F is 100 C. -40 is the same in both scales, so the minimum alone cannot tell which
        // unit is in use.
        assertEquals("100 -40", text(dayRow, R.id.tvMaxTemperature) + " " + text(dayRow, R.id.tvMinTemperature));
        // Day rows hide the single-temperature block.
        assertEquals(View.GONE, dayRow.findViewById(R.id.llTemperature).getVisibility());
        // With Fahrenheit on, the maximum is shown unconverted.
        assertEquals("212", text(row(WeatherType.DAILY, day, true), R.id.tvMaxTemperature));
    }

    @Test
    public void dateFormatPositionsMapToThePatternsAndBack() {
        UnitSettingsDialogFragment units = showUnits();
        MaterialDialog list = openList(units);
        // There is one extra item, "System", before the patterns.
        assertEquals(DateFormats.formats.length + 1, list.getItems().size());
        assertEquals(0, list.getSelectedIndex());
        int last = DateFormats.formats.length;
        // Position p picks formats[p - 1], so the last position picks the last pattern.
        pick(list, last);
        assertEquals(UtilsLib.getDateTime(System.currentTimeMillis(), DateFormats.formats[last - 1]),
                text(units.getView(), R.id.tv_date_format));
        // The choice is stored only when Done is pressed.
        click(units.getView().findViewById(R.id.btn_done));
        assertEquals(DateFormats.formats[last - 1], WeatherUtils.getDateFormat(activity));

        units = showUnits();
        list = openList(units);
        // Reopening selects the stored pattern's position, which is one more than its index.
        assertEquals(last, list.getSelectedIndex());
        pick(list, 0);
        assertEquals("System", text(units.getView(), R.id.tv_date_format));
        click(units.getView().findViewById(R.id.btn_done));
        // "System" is stored as a marker, and reading the marker back gives the first pattern.
        assertEquals("SYSTEM_DATE_FORMAT", SharedPreference.getString(activity, "DATE_FORMAT", ""));
        assertEquals(DateFormats.formats[0], WeatherUtils.getDateFormat(activity));
    }

    private View row(String type, Object item, boolean fahrenheit) {
        ArrayList<Object> items = new ArrayList<>();
        items.add(item);
        // Daily rows take their items in the third argument and hourly rows in the second; the
        // other list is null.
        WeatherDetailsAdapter adapter = type.equals(WeatherType.DAILY)
                ? new WeatherDetailsAdapter(activity, null, items, "UTC", 0, type, fahrenheit, false)
                : new WeatherDetailsAdapter(activity, items, null, "UTC", 0, type, fahrenheit, false);
        assertEquals(1, adapter.getCount());
        // With no convertView, the row is inflated fresh.
        return adapter.getView(0, null, new FrameLayout(activity));
    }

    private UnitSettingsDialogFragment showUnits() {
        UnitSettingsDialogFragment units = UnitSettingsDialogFragment.newInstance();
        // Showing through a transaction is asynchronous; the idle lets it commit and create the
        // view.
        units.show(activity.getSupportFragmentManager().beginTransaction().addToBackStack(null), "units");
        idle();
        return units;
    }

    private MaterialDialog openList(UnitSettingsDialogFragment units) {
        click(units.getView().findViewById(R.id.rl_date_format));
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    private static void pick(MaterialDialog list, int position) {
        // RecyclerView binds only rows it has laid out, so the row is scrolled in and laid out
        // before its holder is looked up.
        list.getRecyclerView().scrollToPosition(position);
        idle();
        click(list.getRecyclerView().findViewHolderForAdapterPosition(position).itemView);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static void click(View view) {
        view.performClick();
        idle();
    }

    private static void idle() {
        // Advances the clock so that posts delayed by up to 300 ms also run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }
}
