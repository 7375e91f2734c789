/*
 * Checks permissions for the app's own process and asks the user for the ones it lacks.
 */
package com.xiaomi.gamecenter.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils {
    private static final int REQUEST_CODE = 0x6d69;

    public static boolean hasPermission(Context context, String permission) {
        // Checks against this process's own pid and uid, so the answer is for the app itself.
        return context.checkPermission(permission, Process.myPid(), Process.myUid())
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Requests the permissions the app does not hold yet (runtime permissions, Android 6+). Does
     * not wait for the answer.
     *
     * @return true when all are held already
     */
    public static boolean checkAndRequestPermission(Activity activity, String[] permissions) {
        List<String> missing = new ArrayList<String>();
        // Only permissions not yet held are collected, so an empty input array returns true at
        // once.
        for (String permission : permissions) {
            if (!hasPermission(activity, permission)) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return true;
        }
        // Below Android 6, runtime requests do not exist, so nothing is asked for and false is
        // still returned. On newer releases the answer comes back later to the activity's
        // onRequestPermissionsResult with REQUEST_CODE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.requestPermissions(missing.toArray(new String[missing.size()]), REQUEST_CODE);
        }
        return false;
    }
}
