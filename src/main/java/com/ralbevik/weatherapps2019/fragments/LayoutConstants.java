package com.ralbevik.weatherapps2019.fragments;

/**
 * Fixed sizes of list rows, in dp.
 */
public class LayoutConstants {
    /**
     * Width of an hour label in 12-hour format ("02:05 pm"), wider than the 24-hour one (50 dp).
     */
    public static int TWELVE_HOUR_WIDTH = 70;
}
