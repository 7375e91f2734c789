/*
 * Network check that can fall back to a context stored by init.
 */
package com.xiaomi.hy.dj.util;

import android.content.Context;

import com.xiaomi.gamecenter.sdk.anti.core.DeviceUtils;

/**
 * 网络状态检查，交给 DeviceUtils.isNetworkConnected。
 */
public class NetworkUtils {

    private static Context sAppContext;

    public static void init(Context context) {
        Context app = context.getApplicationContext();
        // Falls back to the given context if getApplicationContext returns null.
        sAppContext = app != null ? app : context;
    }

    public static boolean isNetworkAvailable(Context context) {
        // An explicit context is used first, then the stored one; with neither, the result is
        // false.
        Context ctx = context != null ? context : sAppContext;
        return ctx != null && DeviceUtils.isNetworkConnected(ctx);
    }
}
