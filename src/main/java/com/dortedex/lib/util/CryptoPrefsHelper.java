package com.dortedex.lib.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Base for a private SharedPreferences file whose values are stored encrypted by
 * {@link CryptoHelper} with the given seed.
 */
public class CryptoPrefsHelper {

    protected SharedPreferences prefs;
    private String seed;

    public CryptoPrefsHelper(Context context, String prefsName, String seed) {
        this.prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        this.seed = seed;
    }

    protected void putEncrypted(SharedPreferences.Editor editor, String key, String value) {
        editor.putString(key, CryptoHelper.encrypt(seed, value));
    }

    /**
     * Returns the decrypted value, or null when the key is absent.
     */
    protected String getEncrypted(String key) {
        String value = prefs.getString(key, null);
        return value != null ? CryptoHelper.decrypt(seed, value) : null;
    }
}
