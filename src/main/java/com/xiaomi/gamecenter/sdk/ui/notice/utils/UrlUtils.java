/*
 * Opens a url through whatever installed activity handles it and turns every failure into a false
 * return, so callers such as the notice dialog can fall back to another url. The url is trimmed
 * before it is parsed. The availability check runs before startActivity, so a missing handler is
 * logged as a warning instead of being thrown.
 */
package com.xiaomi.gamecenter.sdk.ui.notice.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.xiaomi.gamecenter.sdk.ui.UiUtils;
import com.xiaomi.hy.dj.logging.SdkLogger;

public class UrlUtils {
    private static final String TAG = "MiDJSdk.UrlUtils";

    private UrlUtils() {
    }

    /**
     * Opens the url with an ACTION_VIEW intent.
     *
     * @param extras put into the intent when not null
     * @return false when the url is empty, no activity handles it, or starting it failed
     */
    public static boolean launchActivity(Context context, String url, Bundle extras) {
        if (null == context || TextUtils.isEmpty(url)) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url.trim()));
        if (null != extras) {
            intent.putExtras(extras);
        }
        // Starting an activity from a context that is not an Activity, such as the application,
        // needs FLAG_ACTIVITY_NEW_TASK; an Activity context keeps the new screen in its own task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (!UiUtils.isIntentAvailable(context, intent)) {
            SdkLogger.warn(TAG, "no activity for " + url);
            return false;
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            SdkLogger.error(TAG, "launch " + url + " failed", e);
            return false;
        }
    }
}
