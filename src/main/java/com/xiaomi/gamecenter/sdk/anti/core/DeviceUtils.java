/*
 * Static device helpers: reading a system property by reflection to find the build's version code,
 * checking whether this process's uid belongs to the XSpace user, checking connectivity, and
 * formatting a duration as hours and minutes.
 */
package com.xiaomi.gamecenter.sdk.anti.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Process;

import java.lang.reflect.Method;
import java.util.Locale;

public class DeviceUtils {

    private static final int LEGACY_VERSION_CODE = 4;
    private static final int MIUI_MIN_VERSION_CODE = 6;

    /**
     * -1 means not read yet; a failed read leaves it at -1, so the next call tries again.
     */
    private static int cachedVersionCode = -1;

    private static int getMiuiVersionCode() {
        if (cachedVersionCode < 0) {
            try {
                Class<?> c = Class.forName("android.os.SystemProperties");
                Method get = c.getMethod("get", String.class, String.class);
                // The "0" default is returned when the property is absent, giving code 0 and so
                // isMiui false.
                String value = (String) (get.invoke(c, "ro.miui.ui.version.code", "0"));
                cachedVersionCode = Integer.parseInt(value);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return cachedVersionCode;
    }

    public static boolean isMiui(Context context) {
        int code = getMiuiVersionCode();
        return code >= MIUI_MIN_VERSION_CODE;
    }


    /**
     * Asked only when isMiui is true; any reflection failure or a non-Boolean result gives false.
     */
    public static boolean isXSpaceUser(Context context) {
        if (isMiui(context)) {
            try {
                int uid = Process.myUid();
                Class<?> cls = Class.forName("miui.securityspace.XSpaceUserHandle");
                Method method = cls.getMethod("isUidBelongtoXSpace", int.class);
                Object result = method.invoke(cls, uid);
                if (result instanceof Boolean) {
                    return (Boolean) result;
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network, or one that is not connected, counts as offline.
        if (connectivity.getActiveNetworkInfo() == null) {
            return false;
        } else if (!connectivity.getActiveNetworkInfo().isConnected()) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Minutes wrap at 60 but hours do not, and seconds are dropped: 5,400,000 ms gives 1:30 and
     * 90,000,000 ms gives 25:00.
     */
    public static String formatDuration(long millis) {
        int min = (int) ((millis / 1000 / 60) % 60);
        int hour = (int) (millis / 1000 / 60 / 60);
        return String.format(Locale.getDefault(), "%d:%02d", hour, min);
    }
}
