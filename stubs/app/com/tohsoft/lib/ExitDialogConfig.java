// Stand-in for the maker's library com.tohsoft.lib, not served by any registry: the settings
// object handed to AppLib.showExitDialog. The app only creates it, so it has no members.
package com.tohsoft.lib;

/**
 * Settings for the exit dialog (none are used).
 */
public class ExitDialogConfig {
}
