/*
 * Runs the two halves of a JavaScript-to-native bridge for a WebViewClient on this Handler's
 * thread. MSG_FETCH_QUEUE asks the page to flush its JsBridge queue. MSG_CALL_METHODS takes the
 * Base64-encoded JSON queue that comes back and dispatches each entry by reflection to a public
 * method on the client. The client is held weakly, so once it is collected every message is
 * ignored.
 */
package com.xiaomi.gamecenter.sdk.web.webview.webkit;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.com.wali.basetool.log.Logger;
import cn.com.wali.basetool.utils.Base64;

import com.xiaomi.gamecenter.sdk.web.webview.ToastHandler;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsMessageHandler extends Handler {
    /**
     * Values of Message.what; any other value falls through the switch and is ignored.
     */
    public static final int MSG_FETCH_QUEUE = 256;
    public static final int MSG_CALL_METHODS = 257;

    /**
     * JSON keys of each queued call: __msg_type selects the dispatch, func names the client
     * method, params is its JSON argument, and __callback_id or __event_id becomes the id
     * argument.
     */
    public static final String KEY_MSG_TYPE = "__msg_type";
    private static final String KEY_FUNC = "func";
    private static final String KEY_PARAMS = "params";
    public static final String KEY_CALLBACK_ID = "__callback_id";
    public static final String KEY_EVENT_ID = "__event_id";

    public static final String TYPE_CALLBACK = "callback";
    public static final String TYPE_EVENT = "event";

    /**
     * Also read by WebUrlUtils.isAppSchemeUrl.
     */
    public static final String SET_RESULT_PREFIX = "migamecenter://private/setresult/";
    protected static final String SET_RESULT_FETCH_QUEUE_URL = SET_RESULT_PREFIX + "SCENE_FETCHQUEUE&";


    public static final String KEY_PARAM = "param";

    /**
     * 渠道账号
     */
    private static final String KEY_CHANNEL = "channel";
    /**
     * 切换tag 地址
     **/
    private static final String KEY_TAG_URL = "tagurl";

    public static final String KEY_PARAMS_WRAPPER = "__params";
    public static final String KEY_SECRET = "secertKey";

    /**
     * Weak, so pending messages do not keep the client reachable; handleMessage checks it before
     * doing anything.
     */
    private WeakReference<WebViewClient> clientRef;

    public JsMessageHandler(WebViewClient client) {
        this.clientRef = new WeakReference<WebViewClient>(client);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (null == clientRef.get()) {
            return;
        }
        if (null == msg) {
            return;
        }
        JSONArray calls;
        switch (msg.what) {
            case MSG_FETCH_QUEUE:
                // msg.obj must be the WebView or null here; any other object throws
                // ClassCastException.
                final WebView webView = (WebView) msg.obj;
                if (webView != null) {
                    // The loadUrl runs in a Runnable posted 50 ms later through the ToastHandler
                    // instance, not inline in this message.
                    ToastHandler.getInstance().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Logger.error("load:" + "javascript:JsBridge._fetchQueue();");
                            if (webView != null) {
                                try {
                                    webView.loadUrl("javascript:JsBridge._fetchQueue();");
                                } catch (Exception e) {
                                    // NoClassDefFoundError is caught separately because it is an
                                    // Error, not an Exception.
                                    Log.w("", "", e);
                                } catch (NoClassDefFoundError e) {
                                    Log.e("", "", e);
                                }
                            }
                        }
                    }, 50);

                }
                break;
            case MSG_CALL_METHODS:
                WebView webViewcall = (WebView) msg.obj;
                Bundle bundle = msg.getData();
                // The Base64 payload arrives in the Bundle under the key "url".
                String message = bundle.getString("url");
                try {
                    // new String(byte[]) decodes with the platform default charset.
                    String queueJson = new String(Base64.decode(message));
                    calls = new JSONArray(queueJson);
                    Logger.error(calls.toString());
                    int callCount = calls.length();
                    // Lookup uses the client's runtime class, so subclasses can add bridge
                    // methods; getMethod finds only public methods, inherited ones included.
                    Class clazz = clientRef.get().getClass();
                    for (int i = 0; i < callCount; i++) {
                        JSONObject callObject = calls.getJSONObject(i);
                        Logger.error(callObject.toString());
                        String msgType = callObject.optString(KEY_MSG_TYPE);
                        Logger.error(msgType);
                        // getString and getJSONObject throw JSONException when func or params is
                        // missing; that reaches the outer catch and drops the rest of the batch,
                        // while reflection errors below skip only one call.
                        String func = callObject.getString(KEY_FUNC);
                        JSONObject params = callObject
                                .getJSONObject(KEY_PARAMS);

                        // Every bridge method must have exactly the signature (WebView, String
                        // type, String id, JSONObject params).
                        Class[] paraTypes = new Class[4];
                        paraTypes[0] = WebView.class;
                        paraTypes[1] = String.class;
                        paraTypes[2] = String.class;
                        paraTypes[3] = JSONObject.class;

                        Object[] paras = new Object[4];
                        paras[0] = webViewcall;
                        paras[3] = params;

                        Method method = null;

                        try {
                            method = clazz
                                    .getMethod(func, paraTypes);
                            method.setAccessible(true);

                            // Only "call" and "event", case-insensitive, are dispatched. For
                            // example,
                            // {"__msg_type":"call","func":"pay","params":{},"__callback_id":"7"}
                            // invokes pay(webView, "callback", "7", params). A missing id becomes
                            // "" through optString.
                            if ("call"
                                    .equalsIgnoreCase(msgType)) {
                                paras[1] = TYPE_CALLBACK;
                                String callbackId = callObject
                                        .optString(KEY_CALLBACK_ID);
                                Logger.error("callbackId:" + callbackId);
                                paras[2] = callbackId;

                            } else if (TYPE_EVENT
                                    .equalsIgnoreCase(msgType)) {

                                paras[1] = TYPE_CALLBACK;
                                String eventId = callObject
                                        .optString(KEY_EVENT_ID);

                                Logger.error("eventId:" + eventId);
                                paras[2] = eventId;
                            } else {
                                // The method was already looked up, so a missing method is logged
                                // even for entries skipped here.
                                continue;
                            }

                            method
                                    .invoke(clientRef.get(), paras);
                        } catch (Throwable e) {
                            Log.w("", "", e);
                        }

                    }

                } catch (JSONException e) {
                    Log.w("", "", e);
                }

                break;

        }
    }
}
