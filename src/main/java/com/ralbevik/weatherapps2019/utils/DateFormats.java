package com.ralbevik.weatherapps2019.utils;

/**
 * Date patterns offered in the unit settings dialog (SimpleDateFormat syntax).
 */
public class DateFormats {

    /**
     * The patterns use SimpleDateFormat syntax. MMM prints a month name in the default locale.
     */
    public static String[] formats = {
            "dd/MM/yyyy",
            "MM/dd/yyyy",
            "yyyy/MM/dd",
            "dd-MM-yyyy",
            "yyyy-MM-dd",
            "dd MMM yyyy",
            "MMM dd, yyyy"
    };
}
