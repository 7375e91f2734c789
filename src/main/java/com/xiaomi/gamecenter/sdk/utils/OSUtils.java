/*
 * Classifies the ROM by checking vendor markers in a fixed order and returning the first match;
 * getSystemProperty reads system properties through reflection.
 */
package com.xiaomi.gamecenter.sdk.utils;

import android.os.Build;
import android.text.TextUtils;

import java.lang.reflect.Method;

/**
 * Tells which vendor ROM the device runs, from system properties and {@link Build}.
 */
public class OSUtils {

    public enum ROM {
        MIUI, JOYUI, EMUI, FLYME, COLOROS, OTHER
    }

    public static ROM getRomType() {
        // The order matters: a device that shows more than one marker is reported as the earlier
        // ROM, and MIUI is checked first.
        if (!TextUtils.isEmpty(getSystemProperty("ro.miui.ui.version.name"))) {
            return ROM.MIUI;
        }
        if (!TextUtils.isEmpty(getSystemProperty("ro.joyui.ui.version.name"))
                || "blackshark".equalsIgnoreCase(Build.MANUFACTURER)) {
            return ROM.JOYUI;
        }
        if (!TextUtils.isEmpty(getSystemProperty("ro.build.version.emui"))) {
            return ROM.EMUI;
        }
        if (Build.DISPLAY != null && Build.DISPLAY.toLowerCase().contains("flyme")) {
            return ROM.FLYME;
        }
        if (!TextUtils.isEmpty(getSystemProperty("ro.build.version.opporom"))) {
            return ROM.COLOROS;
        }
        return ROM.OTHER;
    }

    /**
     * @return the property's value, "" when it is unset or unreadable
     */
    static String getSystemProperty(String key) {
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);
            // The empty default passed to get means an unset property reads as empty, the same as
            // a failed reflective call.
            return (String) get.invoke(null, key, "");
        } catch (Exception e) {
            return "";
        }
    }
}
