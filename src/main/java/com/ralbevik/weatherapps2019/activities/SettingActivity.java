package com.ralbevik.weatherapps2019.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.ralbevik.weatherapps2019.MainActivity;

/**
 * What a widget tap opens: the app at the widget's address (extra KEY_LOCATION_WIDGET, a name),
 * or, for a widget without an address, the app with its drawer open.
 */
public class SettingActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String addressName = getIntent().getStringExtra("KEY_LOCATION_WIDGET");
        Intent intent = new Intent(this, MainActivity.class);
        // Any existing task is cleared, so MainActivity starts fresh with these extras instead of
        // reusing a running instance.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // TextUtils.isEmpty treats a missing extra and an empty name alike.
        if (TextUtils.isEmpty(addressName)) {
            intent.putExtra("OPEN_APP_SETTINGS", true);
        } else {
            intent.putExtra("KEY_LOCATION_WIDGET", addressName);
            intent.putExtra("KEY_HAS_WIDGET", true);
        }
        startActivity(intent);
        // The activity finishes at once, since it sets no screen of its own.
        finish();
    }
}
