/*
 * Reads values from the game's own manifest application meta-data; getProperty is the single
 * lookup, and hasDcfg and is build on it. Every lookup queries the PackageManager again, and a
 * failed query or absent meta-data gives the caller's default.
 */
package com.xiaomi.gamecenter.sdk.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Reads the game's manifest {@code <application>} meta-data.
 */
public class DUtils {
    /** Meta-data flag that turns on the debug configuration (logging). */
    private static final String DEBUG_CONFIG_KEY = "MIDJ_DEBUG";

    private static Bundle metaData(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * @return true when the meta-data MIDJ_DEBUG is true
     */
    public static boolean hasDcfg(Context context) {
        return is(context, DEBUG_CONFIG_KEY, "true");
    }

    /**
     * @return the meta-data value as a string, or {@code def} when it is absent
     */
    public static String getProperty(Context context, String key, String def) {
        Bundle data = metaData(context);
        Object value = data == null ? null : data.get(key);
        // String.valueOf lets meta-data that is not a string, such as a boolean or a number, be
        // compared as text, so MIDJ_DEBUG declared as a boolean true still matches "true".
        return value == null ? def : String.valueOf(value);
    }

    /**
     * @return whether the meta-data value equals {@code value}, ignoring case
     */
    public static boolean is(Context context, String key, String value) {
        String property = getProperty(context, key, null);
        return property != null && property.equalsIgnoreCase(value);
    }
}
