package com.xiaomi.gamecenter.sdk.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.util.List;
import java.util.Locale;

public class UiUtils {

    /**
     * Kind of url a web page asks to load.
     */
    public enum SchemeType {
        /** migamecenter:// */
        GAMECENTER,
        /** mibi... (the Mibi center) */
        MIBICENTER,
        /** http:// and https:// */
        HTTP,
        /** migamesdk:// */
        MIGAMESDK,
        /** anything else, or no url */
        OTHER
    }

    private UiUtils() {
    }

    /**
     * Shows the string resource as a toast; from a worker thread it is posted to the main thread.
     */
    public static void showToast(final Context context, final int resId, final int duration) {
        if (null == context || 0 == resId) {
            return;
        }
        Runnable show = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, resId, duration).show();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            new Handler(Looper.getMainLooper()).post(show);
        }
    }

    /**
     * @return whether some activity can handle the intent
     */
    public static boolean isIntentAvailable(Context context, Intent intent) {
        if (null == context || null == intent) {
            return false;
        }
        List<?> list = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return null != list && !list.isEmpty();
    }

    public static SchemeType getSchemeType(String url) {
        if (null == url) {
            return SchemeType.OTHER;
        }
        String u = url.trim().toLowerCase(Locale.US);
        if (u.startsWith("migamecenter://")) {
            return SchemeType.GAMECENTER;
        } else if (u.startsWith("mibi")) {
            return SchemeType.MIBICENTER;
        } else if (u.startsWith("http://") || u.startsWith("https://")) {
            return SchemeType.HTTP;
        } else if (u.startsWith("migamesdk://")) {
            return SchemeType.MIGAMESDK;
        }
        return SchemeType.OTHER;
    }
}
