/*
 * Wraps one private SharedPreferences file, opened by name through the application context.
 * Subclasses choose the file name and use the protected prefs field and helpers to read and change
 * keys.
 */
package com.dortedex.wit.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.dortedex.wit.WitApplication;

public class PrefsHelper {

    protected SharedPreferences prefs;

    public PrefsHelper(String prefsName) {
        Context context = WitApplication.getContext();
        prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    public boolean isEmpty() {
        return prefs.getAll().isEmpty();
    }

    public boolean clear() {
        // commit writes synchronously and returns whether the write succeeded.
        return prefs.edit().clear().commit();
    }

    protected boolean contains(String key) {
        return prefs.contains(key);
    }

    protected boolean remove(String key) {
        Editor editor = prefs.edit();
        return editor.remove(key).commit();
    }

}
