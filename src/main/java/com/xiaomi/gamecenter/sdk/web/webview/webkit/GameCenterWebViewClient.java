/*
 * Runs an embedded web page for the SDK and connects it to native code. Page events update a
 * loading flag and notify a listener. Finished pages from hosts that WebUrlUtils accepts get a
 * local bridge script injected, and shouldInterceptRequest serves that script from the app assets.
 * shouldOverrideUrlLoading routes custom-scheme links and posts bridge URLs to a JsMessageHandler
 * built around this client. The public methods shaped (WebView, action, callbackId, JSONObject)
 * answer the page through WebUrlUtils.loadJsMessage with JSON carrying __msg_type, __callback_id
 * and __params. A private URL stack, shared by recordAccessHistory, history_not_records,
 * gobackHistory and web_go_back, drives back navigation.
 */
package com.xiaomi.gamecenter.sdk.web.webview.webkit;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import cn.com.wali.basetool.log.Logger;

import com.xiaomi.gamecenter.sdk.anti.ui.MiFloatHelper;
import com.xiaomi.gamecenter.sdk.entry.MiAppEntry;
import com.xiaomi.gamecenter.sdk.ui.UiUtils;
import com.xiaomi.gamecenter.sdk.ui.notice.utils.ResourceUtil;
import com.xiaomi.gamecenter.sdk.ui.notice.utils.UrlUtils;
import com.xiaomi.gamecenter.sdk.utils.Client;
import com.xiaomi.gamecenter.sdk.web.webview.FinishableWebCallback;
import com.xiaomi.gamecenter.sdk.web.webview.SdkWebView;
import com.xiaomi.gamecenter.sdk.web.webview.ToastHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Stack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * There are two constructors, and only the one taking a Context sets mContext. With the other one
 * the prizeUrl branch of shouldOverrideUrlLoading always falls back to onJsMessage.
 */
public class GameCenterWebViewClient extends WebViewClient {
    private static final String TAG = "GameCenterWebViewClient";
    /**
     * Gets page start and finish, URL, back and lifecycle callbacks. It is never null-checked, so
     * both constructors need a non-null listener.
     */
    private WebViewListener mWebViewEvent;
    private JsonResultCallback mMibiEvent;
    /**
     * Told when a page starts or finishes, used to load URLs from the private history, and its
     * inner WebView receives the event messages from share_click, show_menu and keyEvent.
     */
    private SdkWebView gcWebView;

    /**
     * True from onPageStarted until onPageFinished, unless setLoading overrides it in between.
     */
    public boolean isLoading() {
        return isLoading;
    }

    public void setLoading(boolean loading) {
        isLoading = loading;
    }

    private boolean isLoading;
    /**
     * One-shot marker set by clearHistoryAfterLoadPage. onPageFinished consumes it only when a
     * page with exactly this URL finishes.
     */
    private String clearHistoryUrl;
    private MiAppEntry appInfo;
    public GameCenterWebViewClient(WebViewListener webViewEvent, JsonResultCallback mibiEvent,
            SdkWebView gcWebView, MiAppEntry appInfo) {
        mWebViewEvent = webViewEvent;
        mMibiEvent = mibiEvent;
        this.gcWebView = gcWebView;
        this.appInfo = appInfo;
        // The handler keeps a reference to this client, so bridge messages posted from
        // shouldOverrideUrlLoading are handled against this instance.
        mBridgeHandler = new JsMessageHandler(this);
    }

    private Context mContext;

    public GameCenterWebViewClient(Context context, WebViewListener webViewEvent, JsonResultCallback mibiEvent,
            SdkWebView gcWebView, MiAppEntry appInfo) {
        mContext = context;
        mWebViewEvent = webViewEvent;
        mMibiEvent = mibiEvent;
        this.gcWebView = gcWebView;
        this.appInfo = appInfo;
        mBridgeHandler = new JsMessageHandler(this);
    }


    public String getFromPage() {
        return fromPage;
    }

    public void setFromPage(String fromPage) {
        this.fromPage = fromPage;
    }

    /**
     * Only the value "payment" matters: it makes gamecenter links with action=mibi go to the
     * listener instead of starting an activity.
     */
    private String fromPage;

    @Override
    public void onPageFinished(WebView webView, String url) {


        // The listener is told before isLoading is cleared, so during onPageFinished it still sees
        // isLoading as true.
        mWebViewEvent.onPageFinished(webView, url);
        isLoading = false;

        // The WebView's back list is cleared only after the marked page has finished loading, so
        // the list starts at that page. The marker is then reset so later loads keep their
        // history.
        if (TextUtils.equals(url, clearHistoryUrl)) {
            webView.clearHistory();
            clearHistoryUrl = null;
        }

        // onWebViewReady is called on both start and finish, so the host is notified even if one
        // of the two callbacks never arrives for a load.
        gcWebView.onWebViewReady();
        super.onPageFinished(webView, url);
        try {
            // mInfoId is static, so every instance sees the value from the last finished page. It
            // becomes null when the URL has no infoid parameter, and a parse failure is only
            // printed.
            Uri uri = Uri.parse(url);
            mInfoId = uri.getQueryParameter("infoid");
            Logger.error(TAG, "infoId = " + mInfoId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!TextUtils.isEmpty(url)) {
            String decodeUrl;
            try {
                // The URL is percent-decoded before the host checks. A malformed escape makes
                // decode throw IllegalArgumentException, which the Exception catch absorbs, so the
                // script is then not injected.
                decodeUrl = URLDecoder.decode(url, "UTF-8");
                if (WebUrlUtils.isTrustedHost(decodeUrl) && WebUrlUtils.isNotSupportUrl(decodeUrl)) {
                    // The src starts with LOCAL_ASSET_PATH, so the script request comes back
                    // through shouldInterceptRequest, which serves js/jsBridge-mix.js from assets.
                    // Type 0 makes the script's onload call JsBridge._init.
                    webViewLoadJs(webView, LOCAL_ASSET_PATH + "js/jsBridge-mix.js", 0);
                }
            } catch (Exception e) {
                Log.w("", "", e);
            } catch (NoClassDefFoundError e) {
                Log.e("", "", e);
            }
        }
    }

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap favicon) {
        mWebViewEvent.onPageStarted(webView, url, favicon);
        isLoading = true;
        // The URL is handed to setPageTitle as soon as loading starts.
        gcWebView.setPageTitle(url);
        gcWebView.onWebViewReady();
        super.onPageStarted(webView, url, favicon);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // The WebView's error page is replaced by whatever clearPage shows.
        gcWebView.clearPage();  // 清空页面
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView webView, String url) {
        WebResourceResponse resourceResponse = super.shouldInterceptRequest(webView, url);
        if (url != null && url.contains(INJECTION_TOKEN) && url.contains(LOCAL_ASSET_PATH)) {
            String filename = url.substring(url.indexOf(LOCAL_ASSET_PATH) + LOCAL_ASSET_PATH.length(),
                    url.length());
            try {
                resourceResponse = new WebResourceResponse("application/javascript", "UTF8", webView.getContext().getAssets()
                        .open(filename));
            } catch (Exception e) {
                Log.w("", "", e);
            }
        }
        return resourceResponse;
    }

    /**
     * The order of checks matters. The exact dispatch URL comes first. JS_MESSAGE_PREFIX is tested
     * before JS_SET_RESULT because it starts with JS_SET_RESULT, and any other setresult URL is
     * swallowed. Only after that does the scheme type decide. Every branch except a failed launch
     * in the last one returns true, so the WebView itself does not navigate.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        UiUtils.SchemeType schemeType = UiUtils.getSchemeType(url);
        // The dispatch URL must match exactly, ignoring case. It carries no data: the handler gets
        // MSG_FETCH_QUEUE with the WebView as obj.
        if (isDispatchMessageUrl(url)) {
            Message message = mBridgeHandler.obtainMessage(JsMessageHandler.MSG_FETCH_QUEUE, view);
            mBridgeHandler.sendMessage(message);
            return true;
        }


        if (url.startsWith(JS_MESSAGE_PREFIX)) {
            int offset = url.indexOf(JS_MESSAGE_PREFIX) + JS_MESSAGE_PREFIX.length();
            Message message = mBridgeHandler.obtainMessage(JsMessageHandler.MSG_CALL_METHODS, view);
            message.getData()
                    .putString("url", url.substring(offset));
            mBridgeHandler.sendMessage(message);

            return true;
        } else if (url.startsWith(JS_SET_RESULT)) {
            return true;
        }


        if (schemeType == UiUtils.SchemeType.GAMECENTER) {
            Uri uri = Uri.parse(url);
            String action = uri.getQueryParameter("action");

            // A mibi action is handed to the listener only while fromPage is "payment". From any
            // other page the link goes through the activity launch below.
            if (!TextUtils.isEmpty(action) && action.equals("mibi") && !TextUtils.isEmpty(fromPage) && fromPage.equals("payment")) {
                mWebViewEvent.onUrlLoading(view, url);
                return true;
            }

            // NEW_TASK is added because view.getContext() need not be an Activity. onPause is
            // called before startActivity so the listener knows the page is being left. When
            // nothing resolves the intent, MiFloatHelper.launchAction gets the URL with a fixed
            // label instead.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            boolean isAvailable = UiUtils.isIntentAvailable(view.getContext(), intent);
            if (isAvailable) {
                mWebViewEvent.onPause();
                view.getContext().startActivity(intent);
            } else {
                MiFloatHelper.launchAction(view.getContext(), url, "\u6e38\u620f\u4e2d\u5fc3");
            }
            return true;
        }
        /*
         * 米币中心,对应mibi开头的Activity
         */
        else if (schemeType == UiUtils.SchemeType.MIBICENTER) {

            // Links of the MIBICENTER type are consumed with no action.
            return true;
        } else if (schemeType == UiUtils.SchemeType.HTTP) {
            // HTTP links are kept inside this same WebView.
            view.loadUrl(url);
            return true;
        } else if (schemeType == UiUtils.SchemeType.MIGAMESDK) {
            // getQueryParameter already removes one level of percent-encoding. The decode result
            // on the next lines is discarded, so fullScreenWebUrl is launched exactly as
            // getQueryParameter returned it.
            Uri uri = Uri.parse(url);
            String fullScreenWebUrl = uri.getQueryParameter("fullScreenWebUrl");

            if (!TextUtils.isEmpty(fullScreenWebUrl)) {
                if (!TextUtils.isEmpty(fullScreenWebUrl)) {
                    try {
                        URLDecoder.decode(fullScreenWebUrl, "UTF-8");
                    } catch (Throwable ex) {
                        Logger.error("Full screen web url decode failed!!!");
                    }
                    //启动全屏activity
                    MiFloatHelper.launchAction(view.getContext(), fullScreenWebUrl, "\u6b64");
                } else {
                    return true;
                }
            } else {
                // "result" may be null, and it is forwarded as is when the prize path is not
                // taken.
                String result = uri.getQueryParameter("result");

                String prizeUrl = uri.getQueryParameter("prizeUrl");
                try {
                    if (!TextUtils.isEmpty(prizeUrl)) {
                        prizeUrl = URLDecoder.decode(prizeUrl, "UTF-8");
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                // The prize page opens only when all three hold: a prizeUrl is present, the
                // listener is a FinishableWebCallback, and mContext is set (Context constructor).
                // The listener is closed before the launch.
                if (TextUtils.isEmpty(prizeUrl) || !(mWebViewEvent instanceof FinishableWebCallback) || null == mContext) {
                    mWebViewEvent.onJsMessage(result);
                } else {
                    ((FinishableWebCallback) mWebViewEvent).onClose();
                    MiFloatHelper.launchAction(mContext, PRIZE_URL_HEADER + prizeUrl, "verify");
                }
            }
            return true;
        } else {
            // Any other scheme goes to UrlUtils.launchActivity, and the listener is destroyed
            // after that. If the launch throws, false is returned, the listener stays alive and
            // the WebView tries the URL itself.
            try {
                UrlUtils.launchActivity(view.getContext(), url, null);
                mWebViewEvent.onDestroy();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }
    }

    /**
     * Takes effect in onPageFinished, so call it before the load of that URL finishes.
     */
    public void clearHistoryAfterLoadPage(String url) {
        clearHistoryUrl = url;
    }

    @SuppressWarnings("unused")
    private boolean isExternalApplicationUrl(String url) {
        if (url.startsWith("migame://") || url.startsWith("misubject://") || url.startsWith("miaccount://")
                || url.startsWith("mistartgame://") || url.startsWith("micharge://") || url.startsWith("mihistory://")
                || url.startsWith("migameinstall://") || url.startsWith("miservicesdk://") || url.startsWith("mihttp://")) {
            return true;
        }
        return false;
    }

    /**
     * Reset to true by every recordAccessHistory call and set to false only by
     * history_jumpout_webview.
     */
    private boolean mCurrPageCanGoback = true;   // 控制是否退出父层页面
    public boolean currpageCanGoback() {
        return mCurrPageCanGoback;
    }

    protected static final String STACK_TAG = "stack";
    /**
     * Top of the stack is the current page once it has been recorded. Entries are removed by
     * gobackHistory and history_not_records.
     */
    private Stack<String> mAccessHistory = new Stack<String>();
    /**
     * True after history_not_records has already popped the current page, which tells
     * gobackHistory not to pop a second time.
     */
    private boolean mCurrentNotRecord = false;
    /**
     * Latches to true on the first history_not_records call. Until then gobackHistory returns
     * null, so going back relies on the WebView's own back list.
     */
    private boolean mHasResetHistoryRecord = false;

    /**
     * Returns the URL to load for going back, without removing it. Example: stack [A,B,C] with C
     * recorded gives pop C, return B. If C was marked not recorded, the stack is already [A,B],
     * nothing is popped and B is returned. B stays on top, and recordAccessHistory skips it as a
     * duplicate when B records itself again.
     */
    public String gobackHistory() {
        if (mHasResetHistoryRecord) {
            if (mAccessHistory.isEmpty()) {
                return null;
            }

            if (!mCurrentNotRecord) {
                String poppedUrl = mAccessHistory.pop();
                Logger.error(STACK_TAG, "pop : " + poppedUrl);
            }
            if (mAccessHistory.isEmpty()) {
                return null;
            } else {
                return mAccessHistory.peek();
            }
        } else {
            return null;
        }
    }

    /**
     * Only consecutive duplicates are dropped: recording A, A, B, A gives [A,B,A]. Each call also
     * clears the not-recorded flag and allows going back again.
     */
    public void recordAccessHistory(String url) {
        mCurrPageCanGoback = true;
        mCurrentNotRecord = false;
        if (mAccessHistory.isEmpty()) {
            mAccessHistory.push(url);
            Logger.error(STACK_TAG, "push : " + url);
        } else {
            String lastUrl = mAccessHistory.peek();
            if (!TextUtils.equals(url, lastUrl)) {
                mAccessHistory.push(url);
                Logger.error(STACK_TAG, "push : " + url);
            }
        }
    }

    /**
     * 加载JS的JSBridge兼容问题
     *
     * @param view
     * @param script
     * @param type
     */
    public static void webViewLoadJs(WebView view, String script, int type) {
        StringBuilder sb = new StringBuilder();
        sb.append("var newscript = document.createElement(\"script\");");
        sb.append("newscript.src=\"" + script + "\";");
        if (type == 0) {
            sb.append("newscript.onload=function(){");
            sb.append("window.JsBridge._init(");
            JSONObject jsonMap = new JSONObject();
            try {
                jsonMap.put("version", JSBRIDGE_VERSION);
                sb.append(jsonMap.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            sb.append(");");
            sb.append("};");
        }
        sb.append("document.body.appendChild(newscript);");
        try {
            view.loadUrl("javascript:" + sb.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sent to the page as the "version" field of the JsBridge._init argument.
     */
    private static final String JSBRIDGE_VERSION = "SDK-103";
    protected static String mInfoId;

    /**
     * Marks asset requests that shouldInterceptRequest must serve. LOCAL_ASSET_PATH below is this
     * token followed by the asset base URL.
     */
    private static final String INJECTION_TOKEN = "**WXAILXAIMOMIinjection**";
    /**
     * 需要加载到WebView里面的本地js文件的路径前缀。
     */
    private static final String LOCAL_ASSET_PATH = "**WXAILXAIMOMIinjection**file:///android_asset/";
    private static final int MAX_JS_FILE = 1;

    /**
     * Prefix of JS_MESSAGE_PREFIX. Other URLs starting with it are consumed without action in
     * shouldOverrideUrlLoading.
     */
    public static final String JS_SET_RESULT = "migamecenter://private/setresult/";
    protected static final String JS_MESSAGE_PREFIX = "migamecenter://private/setresult/SCENE_FETCHQUEUE&";
    protected JsMessageHandler mBridgeHandler;
    /**
     * send_request does nothing while this is null and clears it after replying, so each id gets
     * at most one answer.
     */
    private String mCallbackId;
    /**
     * Prefix put before the decoded prizeUrl when the prize page is launched.
     */
    public static final String PRIZE_URL_HEADER = "miservicesdk://mifloat_web/";
    /**
     * Intent extra key for the jump URL that client_method_execute passes back with RESULT_OK.
     */
    public static final String DUOBAO_JUMP_URL = "db_jmp_rl";
    public static final String SDK_TIME = "SDK_TIME";

    /**
     * A "callback" message answers one JS call through __callback_id. An "event" message is
     * unsolicited and names an __event_id.
     */
    static final String MSG_TYPE_CALLBACK = "callback";
    static final String MSG_TYPE_EVENT = "event";

    /**
     * Matches only the bare URL. Any query, fragment or extra character means no match.
     */
    protected static boolean isDispatchMessageUrl(String url) {
        return "migamecenter://dispatch_message/".equalsIgnoreCase(url);
    }

    /**
     * When the listener's onBackPressed returns true, the private history is tried first, then the
     * WebView's back list. If the listener returns false, or neither has a page, the hosting
     * Activity is finished, provided the context is one.
     */
    public void web_go_back(WebView webview, String action, String callbackId, JSONObject params) {
        if (null == webview) {
            return;
        }
        if (mWebViewEvent.onBackPressed()) {
            String historyUrl = gobackHistory();
            if (!TextUtils.isEmpty(historyUrl)) {
                this.gcWebView.loadUrl(historyUrl);
                return;
            }
            if (webview.canGoBack()) {
                webview.goBack();
                return;
            }
        }

        Context context = webview.getContext();
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    /**
     * Removes the current page's entry so a later back skips it. mCurrentNotRecord keeps
     * gobackHistory from popping the page below it as well.
     */
    public void history_not_records(WebView webview, String action, String callbackId, JSONObject params) {
        if (!mAccessHistory.empty()) {
            Logger.error(STACK_TAG, "pop : " + mAccessHistory.peek());
            mAccessHistory.pop();
        }
        mCurrentNotRecord = true;
        if (!mHasResetHistoryRecord) {
            mHasResetHistoryRecord = true;
        }
    }

    /**
     * Only sets the flag; recordAccessHistory resets it to true on the next page.
     */
    public void history_jumpout_webview(WebView webview, String action, String callbackId, JSONObject params) {
        if (Logger.DEBUG) {
            Logger.error("history_jumpout_webview mCurrPageCanGoback = false");
        }
        mCurrPageCanGoback = false;
    }

    public void get_session_data(WebView webview, String action, String callbackId, JSONObject params) {
    }

    /**
     * 启动参数 packageName 指定的游戏
     *
     * @param view
     * @param action
     * @param callbackId
     * @param params
     */
    public static void open_game(WebView view, String action, String callbackId, JSONObject params) {
        String packageName = params.optString("packageName");
        if (TextUtils.isEmpty(packageName)) {
            Log.i("wetKit", "open_game params error");
            return;
        }

        if (!TextUtils.isEmpty(packageName)) {
            Context context = view.getContext();
            Intent gameIntent = context.getPackageManager()
                    .getLaunchIntentForPackage(packageName);
            if (null != gameIntent) {
                try {
                    gameIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(gameIntent);
                } catch (Exception e) {
                    Log.w("", "", e);
                }
            }
        }


    }

    /**
     * 播放视频
     *
     * @param webview
     * @param action
     * @param callbackId
     * @param params
     */
    public void video_play(WebView webview, String action, String callbackId, JSONObject params) {
        // A missing "url" key means no reply at all. Otherwise the page gets a callback whose
        // __params.msg is "success" or "fail".
        if (null == webview || null == params || !params.has("url")) {
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            String videoUrl = params.getString("url");
            String title = params.optString("title");
            // playVideo catches its own startActivity exceptions, so "success" is set whenever it
            // returns.
            playVideo(webview.getContext(), videoUrl, title);
            jsonObject.put("msg", "success");
        } catch (Exception e) {
            Log.w("", "", e);
            try {
                jsonObject.put("msg", "fail");
            } catch (JSONException e1) {
                Log.w("", "", e1);
            }
        }

        JSONObject res = new JSONObject();
        try {
            // Reply shape: {"__msg_type":"callback","__callback_id":<id>,"__params":{"msg":...}}.
            // A null callbackId removes the key, since JSONObject.put with null deletes it.
            res.put("__msg_type", MSG_TYPE_CALLBACK);
            res.put("__callback_id", callbackId);
            res.put("__params", jsonObject);
        } catch (JSONException e) {
            Log.w("", "", e);
        }
        WebUrlUtils.loadJsMessage(webview, res.toString());
    }

    /**
     * 分享出现事件后通知
     */
    public void share_click() {
        // This event has no callback id. It goes to gcWebView's WebView with the fixed share event
        // id.
        JSONObject command = new JSONObject();
        try {
            command.put("__msg_type", MSG_TYPE_EVENT);
            command.put("__event_id", "menu:share:weibo");
        } catch (Exception e) {

        }
        WebUrlUtils.loadJsMessage(gcWebView.getWebView(), command.toString());
    }

    /**
     * 通知出现菜单
     */
    public void show_menu() {
        // This event has no callback id. It is sent as "menu:show" to gcWebView's WebView.
        JSONObject command = new JSONObject();
        try {
            command.put("__msg_type", MSG_TYPE_EVENT);
            command.put("__event_id", "menu:show");
        } catch (Exception e) {

        }
        WebUrlUtils.loadJsMessage(gcWebView.getWebView(), command.toString());
    }

    /**
     * 结束页面的加载动画
     *
     * @param webview
     * @param action
     * @param callbackId
     * @param params
     */
    public void client_loading_over(WebView webview, String action, String callbackId, JSONObject params) {
        // pageLoadingFinish is empty here. Being protected, it can be overridden to react when the
        // page reports its loading is over.
        pageLoadingFinish();
    }

    protected void pageLoadingFinish() {
    }

    public void client_log(WebView webview, String action, String callbackId, JSONObject params) {
    }

    /**
     * <pre>
     * Js调用方法的统一入口
     * 入参格式定义如下：
     * {
     * 'method':方法名,
     * 'param':参数名
     * }
     * 目前处理 closeCurrentPage，可带参数 {'jump':url}
     * </pre>
     */
    public void client_method_execute(WebView webview, String action, String callbackId, JSONObject params) {
        if (webview == null || params == null) {
            return;
        }
        Logger.error("client_method_execute", "parmas=" + params.toString());
        String method = params.optString("method");
        if (TextUtils.equals(method, "closeCurrentPage")) {
            JSONObject content = params.optJSONObject("param");
            Intent intent = null;
            if (content != null) {
                String jumpUrl = content.optString("jump");
                if (!TextUtils.isEmpty(jumpUrl)) {
                    intent = new Intent();
                    intent.putExtra(DUOBAO_JUMP_URL, jumpUrl);
                }
            }
            Context context = webview.getContext();
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                if (intent != null) {
                    activity.setResult(Activity.RESULT_OK, intent);
                }
                activity.finish();
            }


        }

    }

    private void closeH5Page(WebView webview, String action, String callbackId, JSONObject params) {
    }

    private void closeProgressDialog() {
        if (null != mProgressDialog) {
            if (mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            mProgressDialog = null;
        }
    }

    public void copy(WebView webview, String action, String callbackId, JSONObject params) {
        if (webview == null) {
            return;
        }
        // params must be non-null. The application context gives the clipboard service without
        // holding the Activity.
        String txt = params.optString("txt");
        if (!TextUtils.isEmpty(txt)) {
            ClipboardManager clipboardManager = (ClipboardManager) webview.getContext().getApplicationContext()
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            clipboardManager.setText(txt);
        }

        // A reply with only the callback id is always sent, whether or not anything was copied.
        JSONObject res = new JSONObject();
        try {
            res.put("__msg_type", MSG_TYPE_CALLBACK);
            res.put("__callback_id", callbackId);
        } catch (JSONException e) {
            Log.w("", "", e);
        }
        WebUrlUtils.loadJsMessage(webview, res.toString());

    }

    public void native_request(WebView webview, String action, String callbackId, JSONObject params) {

    }

    /**
     * Used by send_request as the "txt" value when it is called with a null txt.
     */
    private String submitMessage;
    ProgressDialog mProgressDialog;

    /**
     * Starts each dialog as cancel and becomes DIALOG_OK only through the OK button or a list
     * item. The dismiss listener reads it. These fields are shared, so a second show_dialog resets
     * them while an earlier dialog may still be open.
     */
    private int dialogSelect = DIALOG_CANCEL;
    private int itemSelect = 0;
    /**
     * These equal DialogInterface.BUTTON_POSITIVE (-1) and BUTTON_NEGATIVE (-2).
     */
    private static final int DIALOG_OK = -1;
    private static final int DIALOG_CANCEL = -2;
    /**
     * Key to label map for "submit:select". It is cleared at every show_dialog, and its emptiness
     * tells the dismiss listener which kind of content to report.
     */
    private HashMap<String, String> dialogData = new HashMap<String, String>();
    /**
     * Labels in the HashMap's iteration order, which need not match the JSON order. itemSelect
     * indexes into this array.
     */
    private String[] mDialogValues;
    /**
     * Set only for "submit:input". It is nulled at the start of each call so the dismiss listener
     * does not read an old input box.
     */
    private EditText editText;

    /**
     * show dialog
     *
     * @param webview
     * @param action
     * @param callbackId
     * @param params
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void show_dialog(WebView webview, String action, String callbackId, JSONObject params) {
        if (null == webview || null == params) {
            return;
        }
        try {
            dialogSelect = DIALOG_CANCEL;
            editText = null;
            dialogData.clear();
            String type = params.getString("type");
            Builder builder = null;
            String title = params.getString("title");
            boolean isShowCancelBtn = params.optBoolean("isShowCancelBtn", false);
            String cancelBtnTxt = params.optString("cancelBtnTxt");
            boolean isShowOkBtn = params.optBoolean("isShowOkBtn", false);
            String okBtnTxt = params.optString("okBtnTxt");
            String content = params.optString("content", "");
            boolean isLazyClose = params.optBoolean("isLazyClose", false);
            long lazyTime = params.optLong("lazyTime", 0);

            if ("show:txt".equalsIgnoreCase(type)) {
                builder = new Builder(webview.getContext());
                if (isShowOkBtn) {
                    builder.setPositiveButton(okBtnTxt, new OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Logger.error("ok");
                            dialogSelect = DIALOG_OK;
                        }
                    });
                }
                if (isShowCancelBtn) {
                    // A null listener still dismisses the dialog, and dialogSelect stays
                    // DIALOG_CANCEL.
                    builder.setNegativeButton(cancelBtnTxt, null);
                }
            } else if ("submit:input".equalsIgnoreCase(type)) {
                builder = new Builder(webview.getContext());
                if (isShowOkBtn) {
                    builder.setPositiveButton(okBtnTxt, new OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Logger.error("ok");
                            dialogSelect = DIALOG_OK;
                        }
                    });
                }
                if (isShowCancelBtn) {
                    builder.setNegativeButton(cancelBtnTxt, null);
                }
                Context ctx = webview.getContext();
                editText = new EditText(webview.getContext());
                editText.setMaxLines(10);
                editText.setTextSize(ctx.getResources().getDimensionPixelSize(ResourceUtil.getDimenId(ctx, "text_font_size_big")));
                builder.setView(editText);

            } else if ("submit:select".equalsIgnoreCase(type)) {
                // Reset so a select dialog closed without a choice reports index 0, not an index
                // left from an earlier dialog.
                itemSelect = 0;
                builder = new Builder(webview.getContext());
                if (isShowOkBtn) {
                    builder.setPositiveButton(okBtnTxt, new OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialogSelect = DIALOG_OK;
                        }
                    });
                }
                if (isShowCancelBtn) {
                    builder.setNegativeButton(cancelBtnTxt, null);
                }

                mDialogValues = null;
                JSONObject jsonObject = params.optJSONObject("content");
                if (jsonObject != null) {
                    Iterator<String> iterator = jsonObject.keys();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        // A JSONException here, for example from a null value, jumps to the outer
                        // catch, and no dialog is shown.
                        dialogData.put(key, jsonObject.getString(key));
                    }
                }

                if (!dialogData.isEmpty()) {
                    Collection<String> valueCollection = dialogData.values();
                    mDialogValues = new String[valueCollection.size()];
                    int i = 0;
                    for (String value : valueCollection) {
                        mDialogValues[i] = value;
                        i++;
                    }
                    // Tapping an item dismisses the dialog, so the dismiss listener then reports
                    // that item with "ok".
                    builder.setItems(mDialogValues, new OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialogSelect = DIALOG_OK;
                            itemSelect = which;
                        }
                    });
                }
            }
            if (builder != null) {
                if (!TextUtils.isEmpty(title)) {
                    builder.setTitle(title);
                } else {
                    // An empty title falls back to the "app_name" string resource.
                    builder.setTitle(webview.getContext().getString(ResourceUtil.getStringId(webview.getContext(),"app_name")));
                }

                if ("show:txt".equalsIgnoreCase(type)) {
                    if (!TextUtils.isEmpty(content)) {
                        builder.setMessage(content);
                    }
                }
                builder.setCancelable(true);
                // setOnDismissListener on the Builder needs API 17, hence the TargetApi annotation
                // and the Error catches below. The listener also runs for back or outside cancels
                // and for the lazy close, so every shown dialog answers the page exactly once.
                builder.setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        Logger.error("dismiss");
                        JSONObject callResult = new JSONObject();
                        try {
                            callResult.put("__msg_type", MSG_TYPE_CALLBACK);
                            callResult.put("__callback_id", callbackId);

                            JSONObject resultParams = new JSONObject();
                            //构建如下：{"__callback_id":"-1_1","__msg_type":"callback","__params":{"operat":"ok","content":"客户端用户输入动态传递的内容"}}
                            callResult.put("__params", resultParams);
                            if (!dialogData.isEmpty()) {
                                //获取选择的类型
                                String value = mDialogValues[itemSelect];
                                String key = "";

                                Iterator<String> iterator = dialogData.keySet().iterator();
                                while (iterator.hasNext()) {
                                    String optionKey = iterator.next();
                                    String optionValue = dialogData.get(optionKey);
                                    if (value.equals(optionValue)) {
                                        key = optionKey;
                                        break;
                                    }
                                }
                                JSONObject json = new JSONObject();
                                json.put(key, value);
                                resultParams.put("content", json);
                            } else if (editText != null) {
                                // For "submit:input" the typed text is sent as a plain string.
                                // "show:txt" sends no content field.
                                resultParams.put("content", editText.getEditableText()
                                        .toString());
                            }

                            if (DIALOG_OK == dialogSelect) {
                                resultParams.put("operat", "ok");
                            } else {
                                resultParams.put("operat", "cancel");
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        WebUrlUtils.loadJsMessage(webview, callResult.toString());

                    }
                });
                final AlertDialog dialog = builder.show();
                // Both isLazyClose and a positive lazyTime in milliseconds are needed. The delayed
                // dismiss also triggers the callback, which reports "cancel" unless a button was
                // pressed first.
                if (isLazyClose && lazyTime > 0) {
                    ToastHandler.getInstance().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            dialog.dismiss();
                        }
                    }, lazyTime);
                }
            }
        } catch (Exception e) {
            Log.w("", "", e);
        } catch (NoClassDefFoundError e) {
            Log.e("", "", e);
        } catch (NoSuchFieldError e) {
            Log.e("", "", e);
        } catch (NoSuchMethodError e) {
            Log.e("", "", e);
        }
    }

    /**
     * No NEW_TASK flag is added, so a context that is not an Activity or a URL with no handler
     * makes startActivity throw, and the exception is only logged. No reply is sent to the page.
     */
    public void openInBrowser(WebView webview, String action, String callbackId, JSONObject params) {
        if (null == webview || null == params) {
            return;
        }
        Context context = webview.getContext();
        String url = params.optString("url");
        if (!TextUtils.isEmpty(url)) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            try {
                context.startActivity(intent);
            } catch (Exception e) {
                Log.w("", "", e);
            }
        } else {
            Logger.error("url is null");
        }
    }

    public void send_request(WebView webview, String txt, String imgUrl) {
        if (null == webview || null == mCallbackId) {
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("__msg_type", MSG_TYPE_CALLBACK);
            jsonObject.put("__callback_id", mCallbackId);
            JSONObject params = new JSONObject();
            jsonObject.put("__params", params);
            params.put("imgUrl", imgUrl);
            // A null txt falls back to submitMessage, or to "" when that is empty. A non-null txt
            // is sent as given. imgUrl is put directly, so a null imgUrl leaves the key out.
            if (null == txt) {
                if (!TextUtils.isEmpty(submitMessage)) {
                    params.put("txt", submitMessage);
                } else {
                    params.put("txt", "");
                }
            } else {
                params.put("txt", txt);
            }
        } catch (Exception e) {
            Log.w("", "", e);
        }

        WebUrlUtils.loadJsMessage(webview, jsonObject.toString());
        // Cleared even if building the JSON failed, so a later call cannot answer the same id
        // twice.
        mCallbackId = null;  // 处理回调之后清空
    }


    public void prevent_swipe_back(WebView webview, String action, String callbackId, JSONObject params) {

    }

    /**
     * 目前只有获取设备的IMEI数据
     *
     * @param webview
     * @param method
     * @param callbackId
     * @param params
     */
    public void get_basedata_by_type(WebView webview, String method, String callbackId, JSONObject params) {
        if (null == webview || null == params) {
            return;
        }
        String type = params.optString("type");
        if ("base".equals(type)) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("__msg_type", MSG_TYPE_CALLBACK);
                jsonObject.put("__callback_id", callbackId);
                JSONObject callParams = new JSONObject();
                jsonObject.put("__params", callParams);
                callParams.put("imei", Client.IMEI);

            } catch (Exception e) {
                Log.w("", "", e);
            }

            WebUrlUtils.loadJsMessage(webview, jsonObject.toString());
        }
    }

    public void jumpMiBiRechargeList(WebView webview, String action, String callbackId, JSONObject params) {
    }

    /**
     * The webview argument is only null-checked. The event goes to gcWebView's WebView, for
     * example code "back" becomes event id "sys:back".
     */
    public void keyEvent(WebView webview, String code) {
        if (null == webview) {
            return;
        }
        JSONObject command = new JSONObject();
        try {
            command.put("__msg_type", MSG_TYPE_EVENT);
            command.put("__event_id", "sys:" + code);
        } catch (Exception e) {

        }
        WebUrlUtils.loadJsMessage(gcWebView.getWebView(), command.toString());
    }

    /**
     * Requires non-null params, though it does not read them. Sets setAnswerKeyBack to false, and
     * close_back_key below sets it back to true.
     */
    public void notify_back_key(WebView webView, String action, String callbackId, JSONObject params) {
        if (null != webView && null != params) {

            Logger.error("webview client:notify_back_key");

            if (gcWebView != null) {
                gcWebView.setAnswerKeyBack(false);
            }
        }
    }

    public void close_back_key(WebView webView, String action, String callbackId, JSONObject params) {
        if (null != webView && null != params) {
            Logger.error("webview client:close_back_key");
            if (gcWebView != null) {
                gcWebView.setAnswerKeyBack(true);
            }
        }
    }

    /**
     * 调用外部播放器播放视频
     *
     * @param context
     * @param url
     * @param title
     */
    public static void playVideo(Context context, String url, String title) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Logger.error("GameCenterUtil",
                "playVideo=" + url);
        Intent intent = new Intent("duokan.intent.action.VIDEO_PLAY");
        intent.setData(Uri.parse(url));
        if (!TextUtils.isEmpty(title)) {
            intent.putExtra("mediaTitle", title);
        }
        try {
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
