/*
 * Holds one process-wide context and turns alert parameters into an intent for
 * MiAntiAlertActivity. The intent uses that activity's KEY_* extra names, so its non-URI branch
 * can read them back. setContext must come before showAntiAlert, because the intent's target
 * component is built from the stored context; hasContext lets callers check this first.
 */
package com.xiaomi.gamecenter.sdk.anti.ui;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.com.wali.basetool.log.Logger;

import com.xiaomi.gamecenter.sdk.anti.AntiSdkFacade;

public class AntiAlertLauncher {

    private static final AntiAlertLauncher INSTANCE = new AntiAlertLauncher();

    /**
     * Null until the first setContext call and never cleared here; a later call replaces it.
     */
    private Context context;

    public static AntiAlertLauncher getInstance() {
        return INSTANCE;
    }

    private AntiAlertLauncher() {
    }

    public boolean hasContext() {
        return null != context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * iconRes goes under KEY_TITLE_RES, which the activity uses as the icon drawable. clickType is
     * expected to be CLICK_TYPE_CLOSE or CLICK_TYPE_JUMP.
     */
    public void showAntiAlert(String packageName, int iconRes, String title, String content, String okText, int clickType, boolean visitorMode) {
        Intent intent = new Intent(context, MiAntiAlertActivity.class);
        intent.putExtra(MiAntiAlertActivity.KEY_PACKAGE, packageName);
        intent.putExtra(MiAntiAlertActivity.KEY_TITLE_RES, iconRes);
        intent.putExtra(MiAntiAlertActivity.KEY_TITLE, title);
        intent.putExtra(MiAntiAlertActivity.KEY_CONTENT, content);
        intent.putExtra(MiAntiAlertActivity.KEY_OK_TEXT, okText);
        intent.putExtra(MiAntiAlertActivity.KEY_CLICK_TYPE, clickType);
        intent.putExtra(MiAntiAlertActivity.KEY_VISITOR_MODE, visitorMode);
        Logger.info("MiAntiSDK", "try to show cover as MiAntiAlertActivity");

        // The alert starts only when packageName equals the facade's current package and a current
        // activity exists. Otherwise the call silently does nothing. It starts from that activity,
        // not from the stored context.
        if (TextUtils.equals(packageName, AntiSdkFacade.getCurrentPackage())) {
            if (null != AntiSdkFacade.getCurrentActivity()) {
                AntiSdkFacade.getCurrentActivity().startActivity(intent);
            }
        }
    }
}
