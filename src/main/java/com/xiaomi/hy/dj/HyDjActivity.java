/*
 * Runs one pay request from start to finish. It reads AppInfo and Purchase from the "_bundle"
 * extra, takes the game's callback from CallModel by call id, and builds the order form on the
 * main thread. It then posts the form from a worker thread and comes back to the main looper to
 * report. The mBlocked fields carry an error across a MiPayAntiActivity round trip until
 * onActivityResult. Every path ends in finish(), and each callback is called at most once.
 */
package com.xiaomi.hy.dj;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ProgressBar;

import com.xiaomi.gamecenter.sdk.anti.ui.MiPayAntiActivity;
import com.xiaomi.hy.dj.logging.SdkLogger;
import com.xiaomi.hy.dj.milink.MiLinkManager;
import com.xiaomi.hy.dj.milink.VerifyConfig;
import com.xiaomi.hy.dj.model.AppInfo;
import com.xiaomi.hy.dj.model.CallModel;
import com.xiaomi.hy.dj.pb.HttpTransfer;
import com.xiaomi.hy.dj.purchase.Purchase;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 支付页：由 HyDJ.basePay 启动，在工作线程向服务端下单，在主线程回调游戏，然后结束。
 * 回调编号不存在或已用过时直接结束，不回调。未成年人被拒的订单先打开 MiPayAntiActivity，它返回后再回调。
 */
public class HyDjActivity extends Activity {
    private static final String TAG = "MiDJSdk.HyDjActivity";
    private static final String URL = "https://hysdk.game.xiaomi.com/pay/order";
    private static final int REQUEST_PAY_ANTI = 1;

    /**
     * Main-looper handler that brings the server result back from the worker thread, so callbacks
     * and startActivityForResult run on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Set only while MiPayAntiActivity is open, together with the code and message the callback
     * will receive; it is cleared after delivery so a second result does nothing.
     */
    private PayResultCallback mBlockedCallback;
    private int mBlockedCode;
    private String mBlockedMsg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getBundleExtra("_bundle");
        AppInfo appInfo = bundle == null ? null : (AppInfo) bundle.getSerializable("_appinfo");
        Purchase purchase = bundle == null ? null : (Purchase) bundle.getSerializable("_purchase");
        // A missing bundle or AppInfo gives a null callback, the same as a call id that
        // CallModel.pop does not return. All three cases end the activity without calling
        // anything.
        final PayResultCallback callback = appInfo == null ? null : CallModel.pop(appInfo.getCallId());
        if (callback == null) {
            SdkLogger.error(TAG, "no pay callback, call id missing or used");
            finish();
            return;
        }
        if (purchase == null) {
            callback.onError(-1, "purchase is null");
            finish();
            return;
        }
        // A bare ProgressBar is the whole screen while the order request runs.
        setContentView(new ProgressBar(this));
        final Map<String, String> params = new HashMap<String, String>();
        put(params, "appid", appInfo.getAppid());
        put(params, "appkey", appInfo.getAppkey());
        put(params, "callId", String.valueOf(appInfo.getCallId()));
        put(params, "payType", appInfo.getPayType());
        // With no uid on the purchase, the logged-in identity from VerifyConfig is sent, including
        // session and openId; a given uid is sent alone, without those two keys.
        if (TextUtils.isEmpty(purchase.getUid())) {
            put(params, "uid", VerifyConfig.uid);
            put(params, "session", VerifyConfig.session);
            put(params, "openId", VerifyConfig.openId);
        } else {
            put(params, "uid", purchase.getUid());
        }
        put(params, "cpOrderId", purchase.getCpOrderId());
        // The amount goes as a decimal string, e.g. 600 becomes "600".
        put(params, "amount", String.valueOf(purchase.getAmount()));
        put(params, "productName", purchase.getProductName());
        put(params, "assignPayment", purchase.getAssignPayment());
        // Network I/O runs on its own thread; params and callback are final so the Runnable can
        // capture them.
        new Thread(new Runnable() {
            @Override
            public void run() {
                placeOrder(params, callback);
            }
        }, "MiDJSdk-pay-order").start();
    }

    private void placeOrder(Map<String, String> params, final PayResultCallback callback) {
        // These defaults are reported when no response arrives: code -1, a fixed message and a
        // null orderId.
        int code = -1;
        String msg = "pay order: no answer";
        String orderId = null;
        Intent blocked = null;
        try {
            HttpTransfer.ResponseInfo response = MiLinkManager.getInstance().sendPost(URL, null, params);
            if (response != null) {
                // A body that is not JSON throws JSONException and lands in the catch, which keeps
                // code -1 and reports the exception text.
                JSONObject json = new JSONObject(response.getBody().toStringUtf8());
                code = json.optInt("retCode", -1);
                msg = json.optString("errMsg", "");
                orderId = json.optString("orderId", "");
                // Any "age" key, whatever the retCode, prepares the MiPayAntiActivity intent with
                // age, both messages and usedPercent; optInt gives 0 for a missing number.
                if (json.has("age")) {
                    blocked = new Intent(this, MiPayAntiActivity.class).putExtra("age", json.optInt("age"))
                            .putExtra("errMsg", msg).putExtra("errMsgExpand", json.optString("errMsgExpand"))
                            .putExtra("usedPercent", json.optInt("usedPercent"));
                }
            }
        } catch (Exception e) {
            SdkLogger.error(TAG, "pay order error", e);
            msg = "pay order: " + e;
        }
        // Copies into finals so the posted Runnable can read them.
        final int retCode = code;
        final String errMsg = msg;
        final String order = orderId;
        final Intent blockedIntent = blocked;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Success is checked first, so retCode 200 with an "age" key still succeeds. For
                // example, {"retCode":403,"age":15} opens MiPayAntiActivity, while {"retCode":403}
                // calls onError(403, errMsg) at once.
                if (retCode == 200) {
                    callback.onSuccess(order);
                } else if (blockedIntent != null) {
                    mBlockedCallback = callback;
                    mBlockedCode = retCode;
                    mBlockedMsg = errMsg;
                    startActivityForResult(blockedIntent, REQUEST_PAY_ANTI);
                    // Returning here skips finish(), so the activity stays alive to receive the
                    // result.
                    return;
                } else {
                    callback.onError(retCode, errMsg);
                }
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any resultCode, including a cancel, delivers the stored error; other request codes are
        // ignored.
        if (requestCode == REQUEST_PAY_ANTI && mBlockedCallback != null) {
            mBlockedCallback.onError(mBlockedCode, mBlockedMsg);
            mBlockedCallback = null;
            finish();
        }
    }

    private static void put(Map<String, String> params, String key, String value) {
        // Null values become empty strings, so every key put here is always present in the form.
        params.put(key, value == null ? "" : value);
    }
}
