package com.ralbevik.weatherapps2019.models.weather;

/**
 * The weather now; the same fields as an hour of the forecast.
 */
public class Currently extends DataHour {
}
