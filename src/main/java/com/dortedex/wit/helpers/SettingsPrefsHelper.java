/*
 * Binds PrefsHelper to the preferences file named settings_prefs.
 */
package com.dortedex.wit.helpers;

public class SettingsPrefsHelper extends PrefsHelper {

    private static final String SETTINGS_PREFS_NAME = "settings_prefs";

    public SettingsPrefsHelper() {
        super(SETTINGS_PREFS_NAME);
    }
}
