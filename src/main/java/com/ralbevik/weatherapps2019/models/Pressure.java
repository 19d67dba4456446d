package com.ralbevik.weatherapps2019.models;

import android.content.Context;

import com.ralbevik.weatherapps2019.utils.WeatherUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Pressure units; the unit dialog maps list positions to these constants in this order.
 */
public enum Pressure {
    mmHg, inHg, hPa, mbar;

    public static List<String> getList(Context context) {
        List<String> list = new ArrayList<>();
        // values() follows declaration order, so dialog position i is constant i. Inserting or
        // reordering units shifts every later position.
        for (Pressure unit : values()) {
            list.add(WeatherUtils.formatUnit(context, unit));
        }
        return list;
    }
}
