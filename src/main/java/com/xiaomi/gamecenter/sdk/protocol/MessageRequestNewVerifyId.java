package com.xiaomi.gamecenter.sdk.protocol;

import android.content.Context;

import com.xiaomi.hy.dj.logging.SdkLogger;
import com.xiaomi.hy.dj.milink.MiLinkManager;
import com.xiaomi.hy.dj.pb.HttpTransfer;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks the server for the user's real-name status. Blocking: call it on a worker thread.
 */
public class MessageRequestNewVerifyId {
    private static final String TAG = "MiDJSdk.VerifyId";
    public static final String URL_VERIFY_STATUS = "https://hysdk.game.xiaomi.com/realname/status";

    private final Context context;
    private final String actionType;
    private final String appId;
    private final String uid;
    private final String session;
    private final String openId;
    private boolean debug;

    public MessageRequestNewVerifyId(Context context, String actionType, String appId, String uid, String session,
                                     String openId) {
        this.context = context;
        this.actionType = actionType;
        this.appId = appId;
        this.uid = uid;
        this.session = session;
        this.openId = openId;
    }

    /**
     * Logs the request and the answer when set.
     */
    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    /**
     * @return the server's JSON (errorCode, isAdult, confId, bgUrl, pid, extention), or "" when there
     * is no answer
     */
    public String getVerifyStatus() {
        Map<String, String> params = new HashMap<>();
        params.put("actionType", nz(actionType));
        params.put("appId", nz(appId));
        params.put("uid", nz(uid));
        params.put("session", nz(session));
        params.put("openId", nz(openId));
        params.put("packageName", null == context ? "" : nz(context.getPackageName()));
        if (debug) {
            SdkLogger.debug(TAG, "verify status request " + params);
        }
        try {
            HttpTransfer.ResponseInfo response = MiLinkManager.getInstance().sendPost(URL_VERIFY_STATUS, null, params);
            String body = null == response ? "" : response.getBody().toStringUtf8();
            if (debug) {
                SdkLogger.debug(TAG, "verify status answer " + body);
            }
            return body;
        } catch (Exception e) {
            SdkLogger.error(TAG, "verify status request failed", e);
            return "";
        }
    }

    private static String nz(String s) {
        return null == s ? "" : s;
    }
}
