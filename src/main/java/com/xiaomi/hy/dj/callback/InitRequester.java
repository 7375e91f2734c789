/*
 * Sends the anti-addiction init form and, on retCode 200, copies the answer into AntiConfig's
 * static fields before reporting to the caller. init stores an application context that
 * requestSession uses only to fill in an empty package name. The request runs on a new thread each
 * call. The result is posted through sHandler, so StringCallback runs on the main thread.
 */
package com.xiaomi.hy.dj.callback;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.xiaomi.gamecenter.sdk.anti.AntiConfig;
import com.xiaomi.hy.dj.logging.SdkLogger;
import com.xiaomi.hy.dj.milink.MiLinkManager;
import com.xiaomi.hy.dj.pb.HttpTransfer;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 防沉迷初始化请求：把设备和应用信息发给服务端，用应答更新 AntiConfig（开关、时长限制、宵禁时段）。
 */
public class InitRequester {
    private static final String TAG = "MiDJSdk.InitRequester";
    private static final String URL = "https://hysdk.game.xiaomi.com/anti/init";

    /**
     * Set by init to the application context rather than the caller's context.
     */
    private static Context sContext;
    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    /**
     * 在工作线程请求，结果在主线程回调；无应答、retCode 非 200 或应答不是 JSON 时回调 onError。
     */
    public static void requestSession(Context context, String appid, String appkey, String packageName,
                                      String visitorId, String token, String imei, String imsi, String sdkVer,
                                      String deviceAgent, String tokenCopy, String deviceId, String rom,
                                      final StringCallback callback) {
        // The package name comes from the passed context, then from the one stored by init, and is
        // an empty string when neither exists.
        if (TextUtils.isEmpty(packageName)) {
            Context ctx = context != null ? context : sContext;
            packageName = ctx == null ? "" : ctx.getPackageName();
        }
        final Map<String, String> params = new HashMap<String, String>();
        // Even indexes are keys and the next odd index is their value; the array must keep an even
        // length or the loop reads past its end.
        String[] pairs = {"appid", appid, "appkey", appkey, "packageName", packageName, "visitorId", visitorId,
                "token", token, "imei", imei, "imsi", imsi, "sdkVer", sdkVer, "deviceAgent", deviceAgent,
                "tokenCopy", tokenCopy, "deviceId", deviceId, "rom", rom};
        for (int i = 0; i < pairs.length; i += 2) {
            // Null values are sent as empty strings.
            params.put(pairs[i], pairs[i + 1] == null ? "" : pairs[i + 1]);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                String body = null;
                String error = null;
                try {
                    HttpTransfer.ResponseInfo response = MiLinkManager.getInstance().sendPost(URL, null, params);
                    if (response == null) {
                        error = "anti init: no answer";
                    } else {
                        // The body is kept before parsing, but it reaches the caller only on
                        // success.
                        body = response.getBody().toStringUtf8();
                        JSONObject json = new JSONObject(body);
                        int retCode = json.optInt("retCode", -1);
                        // Config is applied on the worker thread before the post, so AntiConfig
                        // already holds the new values when onSuccess runs.
                        if (retCode == 200) {
                            applyConfig(json);
                        } else {
                            // A non-200 answer leaves AntiConfig untouched.
                            error = "anti init: retCode " + retCode;
                        }
                    }
                } catch (Exception e) {
                    SdkLogger.error(TAG, "anti init error", e);
                    error = "anti init: " + e;
                }
                final String result = body;
                final String message = error;
                sHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Without a callback the config is still applied; only the report is
                        // dropped.
                        if (callback == null) {
                            return;
                        }
                        // A null message means success, and onSuccess gets the raw JSON body text.
                        if (message == null) {
                            callback.onSuccess(result);
                        } else {
                            callback.onError(message);
                        }
                    }
                });
            }
        }, "MiDJSdk-anti-init").start();
    }

    /**
     * Each optX call uses the current value as its fallback, so keys missing from the answer keep
     * their old values. For example, {"retCode":200,"dailyLimitMillis":3600000} changes only the
     * daily limit.
     */
    private static void applyConfig(JSONObject json) {
        AntiConfig.enabled = json.optBoolean("antiEnabled", AntiConfig.enabled);
        AntiConfig.DISABLE_ANTI = json.optBoolean("disableAnti", AntiConfig.DISABLE_ANTI);
        AntiConfig.dailyLimitMillis = json.optLong("dailyLimitMillis", AntiConfig.dailyLimitMillis);
        AntiConfig.holidayLimitMillis = json.optLong("holidayLimitMillis", AntiConfig.holidayLimitMillis);
        AntiConfig.curfewStartMillis = json.optLong("curfewStartMillis", AntiConfig.curfewStartMillis);
        AntiConfig.curfewEndMillis = json.optLong("curfewEndMillis", AntiConfig.curfewEndMillis);
        // The alias fields are copied from the primary ones after these are read, so both names
        // always hold the same values.
        AntiConfig.forbiddenStart = AntiConfig.curfewStartMillis;
        AntiConfig.forbiddenEnd = AntiConfig.curfewEndMillis;
        AntiConfig.WEEKDAY_PLAY_LIMIT = AntiConfig.dailyLimitMillis;
        AntiConfig.WEEKEND_PLAY_LIMIT = AntiConfig.holidayLimitMillis;
        AntiConfig.LATEST_PLAY_TIME = AntiConfig.curfewStartMillis;
        AntiConfig.EARLIEST_PLAY_TIME = AntiConfig.curfewEndMillis;
        SdkLogger.debug(TAG, "anti config: enabled=" + AntiConfig.enabled + ", disable=" + AntiConfig.DISABLE_ANTI
                + ", daily=" + AntiConfig.dailyLimitMillis + ", holiday=" + AntiConfig.holidayLimitMillis
                + ", curfew=" + AntiConfig.curfewStartMillis + "-" + AntiConfig.curfewEndMillis);
    }
}
