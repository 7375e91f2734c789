/*
 * Joins three android.os.Build fields into one string.
 */
package com.xiaomi.hy.dj.util;

import android.content.Context;
import android.os.Build;

/**
 * 设备 ROM 信息，随初始化请求上报。
 */
public class DeviceInfoHelper {

    /**
     * @return "厂商_型号_ROM版本号"，如 "Xiaomi_M2012K11AC_V14.0.6.0"
     */
    public static String getDeviceInfo(Context context) {
        // The fields are joined as they are, so a field that itself holds '_' means the result
        // cannot be split back cleanly.
        return Build.MANUFACTURER + "_" + Build.MODEL + "_" + Build.VERSION.INCREMENTAL;
    }
}
