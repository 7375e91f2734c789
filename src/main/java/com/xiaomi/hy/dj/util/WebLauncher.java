/*
 * Opens a URL with an ACTION_VIEW intent started from the given Activity, optionally with a
 * "title" extra. If no activity can handle the URL, it tries backupUrl once in the same way.
 */
package com.xiaomi.hy.dj.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.xiaomi.hy.dj.logging.SdkLogger;

/**
 * 用 ACTION_VIEW 打开链接。SDK 自己的 midjsdk:// 链接（如 midjsdk://open_anti_alert?...）
 * 限定在本应用内解析，由 MiAntiAlertActivity 的 intent-filter 接收。
 */
public class WebLauncher {

    private static final String TAG = "MiDJSdk.WebLauncher";
    private static final String SDK_SCHEME = "midjsdk";

    /**
     * @param title     页面标题，非空时作为 "title" extra 传给目标页面
     * @param backupUrl url 无法打开时改开的链接，可为 null
     */
    public static void openUrl(Activity activity, String url, String title, String backupUrl) {
        // A null activity or an empty url is ignored without logging anything.
        if (activity == null || TextUtils.isEmpty(url)) {
            return;
        }
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (SDK_SCHEME.equalsIgnoreCase(uri.getScheme())) {
            // setPackage limits resolution to this app's components, so another app declaring the
            // same scheme cannot receive the intent.
            intent.setPackage(activity.getPackageName());
        }
        if (!TextUtils.isEmpty(title)) {
            intent.putExtra("title", title);
        }
        try {
            // Only ActivityNotFoundException is caught; any other exception from startActivity
            // reaches the caller.
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            SdkLogger.warn(TAG, "no activity for " + url);
            if (!TextUtils.isEmpty(backupUrl) && !backupUrl.equals(url)) {
                // Recurses with a null backup, so at most one fallback is tried. For example, if
                // url A fails with backup B, B is opened, and if B fails too only a second warning
                // is logged. A backup equal to url is skipped because it would fail the same way.
                openUrl(activity, backupUrl, title, null);
            }
        }
    }
}
