/*
 * Compares the host app's own PackageManager entry with what the SDK needs and logs one error per
 * gap, without throwing. Each public check fetches the package info through packageInfo with a
 * single flag. That makes the three checks independent, so they can run in any order.
 * checkManifest and checkPermissions share reportMissing, which turns a needed list and a present
 * list into log lines.
 */
package com.xiaomi.hy.dj.util;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.xiaomi.hy.dj.logging.SdkLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 初始化时检查接入应用的配置，缺什么就记一条错误日志（不抛异常）。
 */
public class SdkEnvChecker {

    private static final String TAG = "MiDJSdk.EnvChecker";

    /** SDK 需在 AndroidManifest 中声明的 Activity */
    private static final String[] ACTIVITIES = {
            "com.xiaomi.gamecenter.sdk.anti.ui.MiAntiAlertActivity",
            "com.xiaomi.gamecenter.sdk.anti.ui.MiPayAntiActivity",
            "com.xiaomi.gamecenter.sdk.ui.MiVerifyActivity",
            "com.xiaomi.hy.dj.HyDjActivity"
    };

    /** SDK 需要的权限 */
    private static final String[] PERMISSIONS = {
            "android.permission.INTERNET",
            "android.permission.ACCESS_NETWORK_STATE",
            "android.permission.READ_PHONE_STATE",
            "android.permission.WRITE_EXTERNAL_STORAGE"
    };

    public static void checkManifest(Context context) {
        // GET_ACTIVITIES fills info.activities. A failed lookup gives null, which leaves declared
        // empty, so every entry of ACTIVITIES is then reported as missing.
        PackageInfo info = packageInfo(context, PackageManager.GET_ACTIVITIES);
        List<String> declared = new ArrayList<>();
        if (info != null && info.activities != null) {
            for (ActivityInfo activity : info.activities) {
                // ActivityInfo.name holds the fully qualified class name, which is why ACTIVITIES
                // lists full names; a declaration under any other spelling counts as missing.
                declared.add(activity.name);
            }
        }
        reportMissing("activity", ACTIVITIES, declared);
    }

    public static void checkSignature(Context context) {
        PackageInfo info = packageInfo(context, PackageManager.GET_SIGNATURES);
        // A null info (lookup failed, already logged by packageInfo) is treated like an empty
        // signature array and logged a second time as "no signature".
        Signature[] signatures = info == null ? null : info.signatures;
        if (signatures == null || signatures.length == 0) {
            SdkLogger.error(TAG, "app " + context.getPackageName() + " has no signature");
        }
    }

    public static void checkPermissions(Context context) {
        PackageInfo info = packageInfo(context, PackageManager.GET_PERMISSIONS);
        // A manifest with no uses-permission gives a null array, handled like a failed lookup.
        // Arrays.asList wraps the array so reportMissing can call contains on it.
        List<String> requested = info == null || info.requestedPermissions == null
                ? new ArrayList<String>() : Arrays.asList(info.requestedPermissions);
        reportMissing("permission", PERMISSIONS, requested);
    }

    private static void reportMissing(String kind, String[] needed, List<String> present) {
        for (String name : needed) {
            // The match is exact and case-sensitive. For example, with only INTERNET requested,
            // three lines are logged, one for each other permission.
            if (!present.contains(name)) {
                SdkLogger.error(TAG, "AndroidManifest.xml lacks " + kind + " " + name);
            }
        }
    }

    private static PackageInfo packageInfo(Context context, int flags) {
        try {
            // Callers must handle null. The exception is logged here with its stack trace and not
            // rethrown.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), flags);
        } catch (PackageManager.NameNotFoundException e) {
            SdkLogger.error(TAG, "package info of " + context.getPackageName() + " not found", e);
            return null;
        }
    }
}
