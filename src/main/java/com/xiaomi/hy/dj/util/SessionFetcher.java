/*
 * Fetches an anonymous visitor session on a new background thread and reports the outcome on the
 * main thread through SessionCallback. request sends form parameters through MiLinkManager,
 * including the token TokenFileStore kept from the last answer, then branches on the JSON retCode.
 * On 200 it fills the shared static fields of VerifyConfig, saves any new token and sets the stat
 * fuid, then calls onComplete. On 8003 and 8004 it calls onAntiAddicton. Any other code, a missing
 * answer or a thrown error goes to onError.
 */
package com.xiaomi.hy.dj.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.xiaomi.gamecenter.sdk.GeneralStatInfo;
import com.xiaomi.gamecenter.sdk.utils.VisitorID;
import com.xiaomi.hy.dj.logging.SdkLogger;
import com.xiaomi.hy.dj.milink.MiLinkManager;
import com.xiaomi.hy.dj.milink.VerifyConfig;
import com.xiaomi.hy.dj.pb.HttpTransfer;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 匿名登录：向服务器请求访客会话（uid、session、openId）。请求在工作线程发出，回调在主线程。
 */
public class SessionFetcher {

    private static final String TAG = "MiDJSdk.SessionFetcher";
    private static final String URL = "https://hysdk.game.xiaomi.com/visitor/session";

    /**
     * This is an eager singleton; with the constructor private, getInstance is the only way to
     * obtain it.
     */
    private static final SessionFetcher INSTANCE = new SessionFetcher();

    /**
     * Bound to the main looper when the class loads, so every callback runs on the UI thread
     * whatever thread called fetchSession.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface SessionCallback {
        void onComplete(String uid, String session, String errorDesc);

        /**
         * 访客需先实名（8003，token 用于验证页）或不能再玩（8004 等）
         */
        void onAntiAddicton(int result, String visitorId, String token);

        void onError(String message);
    }

    private SessionFetcher() {
    }

    public static SessionFetcher getInstance() {
        return INSTANCE;
    }

    public void fetchSession(Context context, final String appid, final String appkey, final SessionCallback callback) {
        // Keeps the application context rather than an Activity, so the worker thread does not
        // hold an Activity while the request runs. It falls back to the given context when
        // getApplicationContext returns null.
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // Each call starts its own thread with no queueing, so two overlapping calls send two
        // requests and both deliver callbacks.
        new Thread(new Runnable() {
            @Override
            public void run() {
                request(appContext, appid, appkey, callback);
            }
        }, "MiDJSdk-session").start();
    }

    private void request(Context context, String appid, String appkey, final SessionCallback callback) {
        // Declared final outside the try so it can be read afterwards. It is assigned only when an
        // answer came back and no exception was thrown.
        final JSONObject json;
        try {
            Map<String, String> params = new HashMap<>();
            // nonNull puts "" into the map for a missing appid or appkey instead of null.
            params.put("appid", nonNull(appid));
            params.put("appkey", nonNull(appkey));
            params.put("packageName", context.getPackageName());
            params.put("visitorId", nonNull(VisitorID.getInstance().getID(true)));
            // readToken gives "" when no token has been saved yet, so the first request sends an
            // empty token.
            params.put("token", TokenFileStore.readToken(context));
            HttpTransfer.ResponseInfo response = MiLinkManager.getInstance().sendPost(URL, null, params);
            if (response == null) {
                postError(callback, "visitor session: no answer");
                return;
            }
            json = new JSONObject(response.getBody().toStringUtf8());
        } catch (Throwable e) {
            // Catching Throwable routes network failures, a null body and malformed JSON
            // (JSONException from the JSONObject constructor) alike to onError.
            SdkLogger.error(TAG, "visitor session failed", e);
            postError(callback, "visitor session failed: " + e);
            return;
        }
        // A retCode missing from the JSON defaults to -1 and falls through to the error branch.
        final int retCode = json.optInt("retCode", -1);
        if (retCode == 200) {
            final String uid = json.optString("uid");
            final String session = json.optString("session");
            // These fields are written before the callback is posted, so code in onComplete can
            // already read them from VerifyConfig.
            VerifyConfig.uid = uid;
            VerifyConfig.session = session;
            VerifyConfig.openId = json.optString("openId");
            String token = json.optString("token");
            // Only a non-empty token replaces the stored file, so an answer without a token keeps
            // the previous one for the next request.
            if (!TextUtils.isEmpty(token)) {
                TokenFileStore.saveToken(context, token);
            }
            // isDigitsOnly("") is true, hence the empty check first. A uid with a sign or letters
            // skips setFuid.
            if (!TextUtils.isEmpty(uid) && TextUtils.isDigitsOnly(uid)) {
                try {
                    // For example, "12345" sets fuid 12345, while a 20-digit uid overflows long
                    // and is dropped by the catch below.
                    GeneralStatInfo.setFuid(Long.parseLong(uid));
                } catch (NumberFormatException ignore) {
                    // 超出 long 范围
                }
            }
            // optString returns "" for an absent key, so the callback gets "" rather than null for
            // missing fields.
            final String errorDesc = json.optString("errorDesc");
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onComplete(uid, session, errorDesc);
                }
            });
        } else if (retCode == 8003 || retCode == 8004) {
            // This branch neither updates VerifyConfig nor saves the token; visitorId and token go
            // only to the callback.
            final String visitorId = json.optString("visitorId");
            final String token = json.optString("token");
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onAntiAddicton(retCode, visitorId, token);
                }
            });
        } else {
            // For example, retCode 500 with errorDesc "busy" gives the message "visitor session
            // retCode 500 busy".
            postError(callback, "visitor session retCode " + retCode + " " + json.optString("errorDesc"));
        }
    }

    /**
     * Logs on the worker thread, then calls onError on the main thread. The callback must not be
     * null, because the posted runnable dereferences it.
     */
    private void postError(final SessionCallback callback, final String message) {
        SdkLogger.warn(TAG, message);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(message);
            }
        });
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }
}
