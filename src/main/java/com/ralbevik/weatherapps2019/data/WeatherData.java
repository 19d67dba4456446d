package com.ralbevik.weatherapps2019.data;

/**
 * Weather data handed to WeatherDataListener (no screen reads its contents).
 */
public class WeatherData {
}
