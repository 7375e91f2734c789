/*
 * Reads and writes strings and longs in one private SharedPreferences file, looked up from the
 * given context on every call. Missing keys read as "" or 0, so a stored 0 and an absent key look
 * the same.
 */
package com.xiaomi.gamecenter.sdk.anti.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small key-value store of the anti-addiction UI (cached service info) over SharedPreferences.
 */
public class PrefStore {
    private static final String PREF_NAME = "mi_anti_pref";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /** @return the value, or "" when absent */
    public static String getString(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    /** @return the value, or 0 when absent */
    public static long getLong(Context context, String key) {
        return prefs(context).getLong(key, 0L);
    }

    public static void putString(Context context, String key, String value) {
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // read right after it sees the new value.
        prefs(context).edit().putString(key, value).apply();
    }

    public static void putLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }
}
