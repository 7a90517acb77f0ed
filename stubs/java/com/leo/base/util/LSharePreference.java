// Stand-in for the com.leo.base app framework (not served anywhere): the app's string settings.
package com.leo.base.util;

import android.content.Context;
import android.content.SharedPreferences;

/** One store for the whole app, whatever Context it is reached from; a missing key reads as "". */
public class LSharePreference {

    private static final String FILE = "leo_base";
    private final SharedPreferences prefs;

    private LSharePreference(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static LSharePreference getInstance(Context context) {
        return new LSharePreference(context);
    }

    public String getString(String key) {
        return getString(key, "");
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public void setString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public void clearAll() {
        prefs.edit().clear().apply();
    }
}
