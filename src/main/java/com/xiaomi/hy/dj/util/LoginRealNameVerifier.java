/*
 * Entry points for real-name verification. Each one checks the identity, then hands
 * RealNameVerifier the current Activity from AntiSdkFacade. Every early exit and every caught
 * failure calls listener.onSuccess, so the caller always continues. The listener must not be null.
 */
package com.xiaomi.hy.dj.util;

import android.app.Activity;
import android.text.TextUtils;

import com.xiaomi.gamecenter.sdk.GeneralStatInfo;
import com.xiaomi.gamecenter.sdk.anti.AntiSdkFacade;
import com.xiaomi.hy.dj.OnRealNameVerifyProcessListener;
import com.xiaomi.hy.dj.logging.SdkLogger;
import com.xiaomi.hy.dj.model.ServiceToken;
import com.xiaomi.hy.dj.verifyid.RealNameVerifier;

/**
 * 实名认证接口
 */
public class LoginRealNameVerifier {

    private static final long startTimeMillis = System.currentTimeMillis();

    /**
     * 开始实名认证
     */
    public static void startVerify(String actionType, String appId, String uid, String session, OnRealNameVerifyProcessListener listener) {

        // With no uid or session, no check is run and the listener is told it passed.
        if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(session)) {
            listener.onSuccess();
            return;
        }

        try {

            // The uid must be a decimal long; a non-numeric value throws NumberFormatException,
            // which the catch below reports as success.
            GeneralStatInfo.setFuid(Long.parseLong(uid));

            Activity activity = AntiSdkFacade.getCurrentActivity();
            RealNameVerifier verifier = new RealNameVerifier(activity, appId, actionType);
            verifier.startVerify(listener);
        } catch (Exception e) {
            // Errors are logged and treated as passed, so the flow goes on.
            SdkLogger.printThrowable(e);
            listener.onSuccess();
        }

    }

    /**
     * 开始实名认证
     */
    public static void startVerifyWithToken(String actionType, String appId, ServiceToken serviceToken, OnRealNameVerifyProcessListener listener) {
        // Unpacks the token and applies the same empty checks before delegating to startVerify.
        if (null == serviceToken) {
            listener.onSuccess();
            return;
        }
        String uid = serviceToken.getFuid();
        String session = serviceToken.getSession();
        if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(session)) {
            listener.onSuccess();
            return;
        }
        startVerify(actionType, appId, uid, session, listener);
    }
}
