/*
 * Builds the pipe-separated device agent string, which Client URL-encodes into its UA field.
 */
package com.xiaomi.gamecenter.sdk.utils;

import android.os.Build;

public class MiUtils {

    /**
     * The device agent: manufacturer|model|Android release|build incremental|SDK level.
     */
    public static String get_device_agent_() {
        return Build.MANUFACTURER + "|" + Build.MODEL + "|" + Build.VERSION.RELEASE + "|"
                + Build.VERSION.INCREMENTAL + "|" + Build.VERSION.SDK_INT;
    }
}
