// Stand-in for the maker's library com.tohsoft.lib, not served by any registry: the app calls
// init once at start; this stand-in keeps no state, so there is nothing to set up.
package com.tohsoft.lib;

import android.content.Context;

/**
 * Start-up hook of the library.
 */
public class AppLibInitializer {

    public static void init(Context context) {
        // Nothing to set up: AppLib needs no initialisation here.
    }
}
