/*
 * Shows the four widget settings read from WidgetSettings and lets the user change them. Save
 * writes all four back, asks WeatherUtils to redraw the widgets and closes the screen. onCreate
 * binds the views, attaches the seek bar listener before setting the stored progress, then fills
 * the switches. Nothing is stored until Save is pressed, so leaving by back discards every change.
 */
package com.ralbevik.weatherapps2019.widget_guide;

import android.app.Activity;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ralbevik.weatherapps2019.R;
import com.ralbevik.weatherapps2019.utils.WeatherUtils;
import com.ralbevik.weatherapps2019.widgets.WidgetSettings;

/**
 * The widget settings: background alpha, settings icon shown, date opens the calendar, clock opens
 * the alarm. Save stores them and redraws every widget.
 */
public class AppWidgetSettingActivity extends Activity {

    private SeekBar alphaSeekBar;
    private TextView alphaText;
    private CompoundButton settingIconSwitch;
    private CompoundButton openCalendarSwitch;
    private CompoundButton openAlarmSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_widget_settings);
        alphaSeekBar = findViewById(R.id.sb_widget_background_alpha);
        alphaText = findViewById(R.id.tv_widget_background_alpha);
        settingIconSwitch = findViewById(R.id.sw_widget_setting_icon);
        openCalendarSwitch = findViewById(R.id.sw_widget_open_calendar);
        openAlarmSwitch = findViewById(R.id.sw_widget_open_alarm);

        // Keeps the percent label in step with the bar while dragging; fromUser is ignored, so
        // changes made in code update the label too.
        alphaSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                alphaText.setText(progress + "%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // setProgress calls onProgressChanged only when the value differs from the bar's current
        // one, so the label is set explicitly on the next line to cover a stored value equal to
        // the layout's starting progress.
        alphaSeekBar.setProgress(WidgetSettings.getBackgroundAlpha(this));
        alphaText.setText(alphaSeekBar.getProgress() + "%");
        settingIconSwitch.setChecked(WidgetSettings.isSettingIconEnabled(this));
        openCalendarSwitch.setChecked(WidgetSettings.isOpenCalendarEnabled(this));
        openAlarmSwitch.setChecked(WidgetSettings.isOpenAlarmEnabled(this));
        findViewById(R.id.btn_widget_settings_save).setOnClickListener(v -> save());
    }

    private void save() {
        // All four values are stored before the redraw, so the widgets read the new settings when
        // they are drawn.
        WidgetSettings.setBackgroundAlpha(this, alphaSeekBar.getProgress());
        WidgetSettings.setSettingIconEnabled(this, settingIconSwitch.isChecked());
        WidgetSettings.setOpenCalendarEnabled(this, openCalendarSwitch.isChecked());
        WidgetSettings.setOpenAlarmEnabled(this, openAlarmSwitch.isChecked());
        WeatherUtils.updateAllWidgets(this);
        // The screen closes only after the redraw request has been made.
        finish();
    }
}
