package com.ralbevik.weatherapps2019.utils;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;

import java.util.Locale;

/**
 * The language the app shows. The app follows the system language and keeps no setting of its own.
 */
public class LocaleHelper {

    public static Locale getLocale(Resources resources) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From N on, the configuration holds a list whose first entry is the primary language;
            // before N only the single locale field exists.
            return resources.getConfiguration().getLocales().get(0);
        }
        return resources.getConfiguration().locale;
    }

    /**
     * Returns a context in the app's language. As the app uses the system language, that is the
     * given context itself.
     */
    public static Context wrapContext(Context context) {
        return context;
    }
}
