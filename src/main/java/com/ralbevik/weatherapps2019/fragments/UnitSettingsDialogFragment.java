/*
 * Shows a dialog where the user picks temperature unit, clock format, date format, wind speed,
 * pressure and precipitation units, and stores them when Done is tapped. The package-private
 * fields hold the pending choices. loadPreferences fills them from stored preferences and mirrors
 * them into the toggles and labels. The toggle listeners and the single-choice MaterialDialog
 * callbacks overwrite the fields, and savePreferences persists them. initViews must run before
 * loadPreferences, because loadPreferences writes into the views that initViews finds. onClick
 * routes each row to its picker and the Done button to saving.
 */
package com.ralbevik.weatherapps2019.fragments;

import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ralbevik.weatherapps2019.R;
import com.ralbevik.weatherapps2019.database.PreferenceHelper;
import com.ralbevik.weatherapps2019.utils.DateFormats;
import com.ralbevik.weatherapps2019.utils.ServiceHelper;
import com.ralbevik.weatherapps2019.utils.WeatherUtils;
import com.ralbevik.weatherapps2019.models.Precipitation;
import com.ralbevik.weatherapps2019.models.Pressure;
import com.ralbevik.weatherapps2019.models.WindSpeed;
import com.ralbevik.weatherapps2019.weather.settings.DateTimeSettings;
import com.ralbevik.weatherapps2019.weather.settings.PrecipitationSettings;
import com.ralbevik.weatherapps2019.weather.settings.PressureSettings;
import com.ralbevik.weatherapps2019.weather.settings.TemperatureSettings;
import com.ralbevik.weatherapps2019.weather.settings.WindSpeedSettings;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class UnitSettingsDialogFragment extends DialogFragment implements OnClickListener {
    /**
     * Pending choice, not yet stored. dateFormat is empty, the marker "SYSTEM_DATE_FORMAT", or one
     * entry of DateFormats.formats. The unit strings are enum toString values such as
     * WindSpeed.Kmh.toString().
     */
    boolean isFahrenheit = false;
    boolean is12HourFormat = false;
    String dateFormat = "";
    String windSpeedUnit = "";
    String pressureUnit = "";
    String precipitationUnit = "";
    private View rootView;
    private ToggleButton temperatureToggle;
    private ToggleButton timeFormatToggle;
    private TextView dateFormatText;
    private TextView pressureFormatText;
    private TextView precipitationFormatText;
    private TextView windSpeedFormatText;
    private Context context;
    /**
     * Option labels for the three unit pickers, built on first open and reused after that.
     */
    private List<String> windSpeedOptions;
    private List<String> pressureOptions;
    private List<String> precipitationOptions;

    /**
     * Creates the fragment with an empty argument bundle; nothing is passed in.
     */
    public static UnitSettingsDialogFragment newInstance() {
        Bundle args = new Bundle();
        UnitSettingsDialogFragment fragment = new UnitSettingsDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so that onCreateView, initViews and loadPreferences can use
        // it.
        context = getActivity();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        // Inflated without attaching to the container; the returned view becomes the dialog's
        // content.
        rootView = inflater.inflate(R.layout.dialog_unit_settings, container, false);

        // initViews has to come first, since loadPreferences sets the toggles and labels found
        // there.
        initViews();
        loadPreferences();

        // Removes the dialog's title bar so that only the inflated layout shows.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        return rootView;
    }

    // initiate views
    private void initViews() {
        temperatureToggle = (ToggleButton) rootView.findViewById(R.id.tg_temperature);
        timeFormatToggle = (ToggleButton) rootView.findViewById(R.id.tg_time_format);
        dateFormatText = (TextView) rootView.findViewById(R.id.tv_date_format);
        pressureFormatText = (TextView) rootView.findViewById(R.id.tv_pressure_format);
        precipitationFormatText = (TextView) rootView.findViewById(R.id.tv_precipitation_format);
        windSpeedFormatText = (TextView) rootView.findViewById(R.id.tv_distance_format);
        TextView precipitationText = rootView.findViewById(R.id.tv_precipitation);

        View rlDistanceFormat = rootView.findViewById(R.id.rl_distance_format);
        View rlPressureFormat = rootView.findViewById(R.id.rl_pressure_format);
        View rlPrecipitationFormat = rootView.findViewById(R.id.rl_precipitation_format);
        View rlDateFormat = rootView.findViewById(R.id.rl_date_format);
        View btnDone = rootView.findViewById(R.id.btn_done);

        // register click listener
        rlDateFormat.setOnClickListener(this);
        rlDistanceFormat.setOnClickListener(this);
        rlPressureFormat.setOnClickListener(this);
        rlPrecipitationFormat.setOnClickListener(this);
        btnDone.setOnClickListener(this);

        // Toggle changes only update the pending fields; nothing is stored until Done.
        temperatureToggle.setOnCheckedChangeListener((buttonView, isChecked) -> onTemperatureToggled(buttonView, isChecked));

        timeFormatToggle.setOnCheckedChangeListener((buttonView, isChecked) -> onTimeFormatToggled(buttonView, isChecked));
        // Removes every colon from the shared precipitation label, so a label like "X:" shows as
        // "X".
        precipitationText.setText(context.getString(R.string.details_weather_precipitation).replaceAll(":", ""));
    }

    // set values
    private void onTemperatureToggled(CompoundButton buttonView, boolean isChecked) {
        isFahrenheit = isChecked;
    }

    private void onTimeFormatToggled(CompoundButton buttonView, boolean isChecked) {
        is12HourFormat = isChecked;
    }

    private void loadPreferences() {
        // Boolean.parseBoolean gives true only for the text "true" in any case, so a missing key
        // or any other stored text reads as false.
        is12HourFormat = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", context));
        isFahrenheit = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", context));
        // When nothing is stored, the defaults are an empty date format (shown as the system
        // format), Kmh, mbar and mm.
        dateFormat = SharedPreference.getString(context, "DATE_FORMAT", "");
        windSpeedUnit = SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString());
        pressureUnit = SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString());
        precipitationUnit = SharedPreference.getString(context, "PRECIPITATION_UNIT", Precipitation.mm.toString());

        // If the state changes, setChecked triggers the toggle listeners, which write the same
        // value back into the fields.
        timeFormatToggle.setChecked(is12HourFormat);
        temperatureToggle.setChecked(isFahrenheit);
        // An empty format or the "SYSTEM_DATE_FORMAT" marker shows the system label. Any other
        // pattern is shown as the current date formatted with it.
        dateFormatText.setText(dateFormat.isEmpty() || dateFormat.equalsIgnoreCase("SYSTEM_DATE_FORMAT") ? context.getString(R.string.lbl_system) : UtilsLib.getDateTime(System.currentTimeMillis(), dateFormat));
        // valueOf looks a constant up by name, so the stored text must equal a constant name; any
        // other text throws IllegalArgumentException.
        windSpeedFormatText.setText(WeatherUtils.formatUnit(context, WindSpeed.valueOf(windSpeedUnit)));
        pressureFormatText.setText(WeatherUtils.formatUnit(context, Pressure.valueOf(pressureUnit)));
        precipitationFormatText.setText(WeatherUtils.formatUnit(context, Precipitation.valueOf(precipitationUnit)));
    }

    /**
     * Only delegates to the superclass.
     */
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();

        // initialise dialog window frame
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        // Starts from the current window attributes, so only width, height and gravity change:
        // full width, height wrapped to the content, centred.
        layoutParams.copyFrom(this.getDialog().getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER;
        this.getDialog().getWindow().setAttributes(layoutParams);

        // Runs on every start, after the first load in onCreateView. Any picks that were made but
        // not saved are replaced by the stored values whenever the dialog starts again.
        loadPreferences();
    }

    private void savePreferences() {
        // update preferences
        String cacheFarenheit = String.valueOf(isFahrenheit);
        String cacheFormatTime = String.valueOf(is12HourFormat);
        // The temperature unit and clock format are compared with what WeatherUtils reports before
        // anything is written, so the comparison sees the old stored state. The service helper
        // restarts only when one of them differs and needsRestart also returns true.
        if (!cacheFarenheit.equals(String.valueOf(WeatherUtils.isFahrenheit(context))) || !cacheFormatTime.equals(String.valueOf(WeatherUtils.is12HourFormat(context)))) {
            if (WeatherUtils.needsRestart(context))
                ServiceHelper.restart(getActivity());
        }

        // save final changes
        PreferenceHelper.saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE", String.valueOf(isFahrenheit), getActivity());
        WeatherUtils.refreshWeather(getContext());
        TemperatureSettings.save();

        PreferenceHelper.saveStringSPR("KEY_FORMAT_TIME_12H", String.valueOf(is12HourFormat), getActivity());
        WeatherUtils.refreshWeather(getContext());

        DateTimeSettings.saveTimeFormat();
        SharedPreference.setString(getActivity(), "DATE_FORMAT", dateFormat);
        DateTimeSettings.saveDateFormat();

        SharedPreference.setString(getActivity(), "WIND_SPEED_UNIT", windSpeedUnit);
        WindSpeedSettings.save();

        SharedPreference.setString(getActivity(), "PRESSURE_UNIT", pressureUnit);
        PressureSettings.save();

        SharedPreference.setString(getActivity(), "PRECIPITATION_UNIT", precipitationUnit);
        PrecipitationSettings.save();

        // After everything is stored, a back press is passed to the host activity.
        getActivity().onBackPressed();
    }

    /**
     * Formats the current date with the system date format
     *
     * @return the current date as text
     */
    private String getSystemDateSample() {
        // The system date pattern may be null or empty. In that case the locale's medium date
        // format from the application context is used instead.
        String skeleton = Settings.System.getString(getContext().getContentResolver(), Settings.System.DATE_FORMAT);
        java.text.DateFormat df = TextUtils.isEmpty(skeleton)
                ? android.text.format.DateFormat.getMediumDateFormat(getContext().getApplicationContext())
                : new SimpleDateFormat(skeleton);
        return df.format(System.currentTimeMillis()).trim();
    }

    /**
     * Let User select a Date Format
     */
    private void showDateFormatDialog() {
        // Row 0 is the system format. Row i+1 shows the current date in DateFormats.formats[i],
        // followed by that pattern in brackets.
        List<String> listItems = new ArrayList<>();
        listItems.add(getSystemDateSample() + " (" + getContext().getString(R.string.lbl_system) + ")");
        for (int i = 0; i < DateFormats.formats.length; i++) {
            listItems.add(UtilsLib.getDateTime(System.currentTimeMillis(), DateFormats.formats[i]) + " (" + DateFormats.formats[i] + ")");
        }
        // Preselects the row that matches dateFormat; for example, dateFormat equal to formats[2]
        // gives 3. An empty format or the system marker matches nothing and stays on row 0.
        int defaultSelection = 0;
        for (int i = 0; i < DateFormats.formats.length; i++) {
            if (dateFormat.equals(DateFormats.formats[i])) defaultSelection = i + 1;
        }

        new MaterialDialog.Builder(getActivity())
                .title(R.string.lbl_choose_date_format)
                .items(listItems)
                .itemsCallbackSingleChoice(defaultSelection, (dialog, itemView, which, text) -> onDateFormatSelected(dialog, itemView, which, text))
                .negativeText(R.string.button_cancel)
                .build()
                .show();
    }

    /**
     * Reverses the row mapping: row 0 stores the "SYSTEM_DATE_FORMAT" marker, and row 3 stores
     * formats[2]. Returning true lets the single-choice list accept the pick. Only the pending
     * field and its label change here.
     */
    private boolean onDateFormatSelected(MaterialDialog dialog, View itemView, int which, CharSequence text) {
        if (which == 0) {
            dateFormat = "SYSTEM_DATE_FORMAT";
            dateFormatText.setText(getContext().getString(R.string.lbl_system));
        } else {
            dateFormat = DateFormats.formats[which - 1];
            dateFormatText.setText(UtilsLib.getDateTime(System.currentTimeMillis(), dateFormat));
        }
        return true;
    }

    /**
     * Let User Select a Wind Speed
     */
    private void showWindSpeedDialog() {
        // Built lazily from WindSpeed.getList and kept for later openings.
        if (windSpeedOptions == null) windSpeedOptions = WindSpeed.getList(context);

        // Preselects the unit's index in WindSpeed.values(); it stays 0 if no constant's text
        // matches.
        int defaultSelection = 0;
        for (int i = 0; i < WindSpeed.values().length; i++) {
            if (windSpeedUnit.equals((WindSpeed.values()[i].toString())))
                defaultSelection = i;
        }

        new MaterialDialog.Builder(getActivity())
                .title(R.string.lbl_choose_wind_speed_unit)
                .items(windSpeedOptions)
                .itemsCallbackSingleChoice(defaultSelection, (dialog, itemView, which, text) -> onWindSpeedSelected(dialog, itemView, which, text))
                .negativeText(R.string.button_cancel)
                .build()
                .show();
    }

    /**
     * Rows map to fixed units: 0 Mph, 1 Kmh, 2 Ms, 3 Knot, 4 Fts. This agrees with the
     * preselection only while WindSpeed.values() and WindSpeed.getList keep that order. Any other
     * row leaves the pending unit unchanged.
     */
    private boolean onWindSpeedSelected(MaterialDialog dialog, View itemView, int which, CharSequence text) {
        if (which == 0) {
            windSpeedUnit = (WindSpeed.Mph.toString());
            windSpeedFormatText.setText(WeatherUtils.formatUnit(context, WindSpeed.Mph));
        } else if (which == 1) {
            windSpeedUnit = (WindSpeed.Kmh.toString());
            windSpeedFormatText.setText(WeatherUtils.formatUnit(context, WindSpeed.Kmh));
        } else if (which == 2) {
            windSpeedUnit = (WindSpeed.Ms.toString());
            windSpeedFormatText.setText(WeatherUtils.formatUnit(context, WindSpeed.Ms));
        } else if (which == 3) {
            windSpeedUnit = (WindSpeed.Knot.toString());
            windSpeedFormatText.setText(WeatherUtils.formatUnit(context, WindSpeed.Knot));
        } else if (which == 4) {
            windSpeedUnit = (WindSpeed.Fts.toString());
            windSpeedFormatText.setText(WeatherUtils.formatUnit(context, WindSpeed.Fts));
        }
        return true;
    }

    /**
     * Let User Select a Pressure
     */
    private void showPressureDialog() {
        // Built lazily from Pressure.getList on first use.
        if (pressureOptions == null) pressureOptions = Pressure.getList(context);

        int defaultSelection = 0;
        // Preselection is the unit's position in Pressure.values(), defaulting to 0 when nothing
        // matches.
        for (int i = 0; i < Pressure.values().length; i++) {
            if (pressureUnit.equals((Pressure.values()[i].toString())))
                defaultSelection = i;
        }

        new MaterialDialog.Builder(getActivity())
                .title(R.string.lbl_choose_pressure_unit)
                .items(pressureOptions)
                .itemsCallbackSingleChoice(defaultSelection, (dialog, itemView, which, text) -> onPressureSelected(dialog, itemView, which, text))
                .negativeText(R.string.button_cancel)
                .build()
                .show();
    }

    /**
     * Rows map to 0 mmHg, 1 inHg, 2 hPa and 3 mbar. For example, tapping row 2 stores
     * Pressure.hPa.toString() and shows its formatted label; other rows change nothing.
     */
    private boolean onPressureSelected(MaterialDialog dialog, View itemView, int which, CharSequence text) {
        if (which == 0) {
            pressureUnit = (Pressure.mmHg.toString());
            pressureFormatText.setText(WeatherUtils.formatUnit(context, Pressure.mmHg));
        } else if (which == 1) {
            pressureUnit = (Pressure.inHg.toString());
            pressureFormatText.setText(WeatherUtils.formatUnit(context, Pressure.inHg));
        } else if (which == 2) {
            pressureUnit = (Pressure.hPa.toString());
            pressureFormatText.setText(WeatherUtils.formatUnit(context, Pressure.hPa));
        } else if (which == 3) {
            pressureUnit = (Pressure.mbar.toString());
            pressureFormatText.setText(WeatherUtils.formatUnit(context, Pressure.mbar));
        }
        return true;
    }

    /**
     * Let User Select a Unit
     */
    private void showPrecipitationDialog() {
        // Built lazily from Precipitation.getList on first use.
        if (precipitationOptions == null) precipitationOptions = Precipitation.getList(context);

        int defaultSelection = 0;
        // Preselection is the unit's position in Precipitation.values(), or 0 when nothing
        // matches.
        for (int i = 0; i < Precipitation.values().length; i++) {
            if (precipitationUnit.equals((Precipitation.values()[i].toString())))
                defaultSelection = i;
        }
        new MaterialDialog.Builder(getActivity())
                .title(R.string.lbl_choose_precipitation_unit)
                .items(precipitationOptions)
                .itemsCallbackSingleChoice(defaultSelection, (dialog, itemView, which, text) -> onPrecipitationSelected(dialog, itemView, which, text))
                .negativeText(R.string.button_cancel)
                .build()
                .show();
    }

    /**
     * Row 0 selects mm and row 1 selects in; any other row leaves the pending unit as it was.
     */
    private boolean onPrecipitationSelected(MaterialDialog dialog, View itemView, int which, CharSequence text) {
        if (which == 0) {
            precipitationUnit = (Precipitation.mm.toString());
            precipitationFormatText.setText(WeatherUtils.formatUnit(context, Precipitation.mm));
        } else if (which == 1) {
            precipitationUnit = (Precipitation.in.toString());
            precipitationFormatText.setText(WeatherUtils.formatUnit(context, Precipitation.in));
        }
        return true;
    }

    @Override
    public void onClick(View view) {
        // Ids not listed are ignored. Done is the only path to savePreferences, so the pending
        // choices are stored only from there.
        switch (view.getId()) {
            case R.id.rl_date_format:
                showDateFormatDialog();
                break;

            case R.id.rl_distance_format:
                showWindSpeedDialog();
                break;

            case R.id.rl_pressure_format:// pressure layout
                showPressureDialog();
                break;

            case R.id.rl_precipitation_format:// Precipitation layout
                showPrecipitationDialog();
                break;

            case R.id.btn_done:
                savePreferences();
                break;
        }
    }
}
