/*
 * Runs a real-name verification page in a WebView and turns its outcome into one
 * VerifyResultCallback answer. onCreateView reads the url and action type from its arguments and
 * builds an SdkWebView. A GameCenterWebViewClient and an SdkWebChromeClient report back through
 * the WebViewListener methods. The page's result message, the back key with no history left and a
 * missing url all lead to finishVerify, whose finished flag lets the callback fire at most once.
 * Back keys reach the fragment only through the listener from getOnKeyListener.
 */
package com.xiaomi.gamecenter.sdk.web;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.xiaomi.gamecenter.sdk.web.webview.SdkWebView;
import com.xiaomi.gamecenter.sdk.web.webview.ToastHandler;
import com.xiaomi.gamecenter.sdk.web.webview.webkit.GameCenterWebViewClient;
import com.xiaomi.gamecenter.sdk.web.webview.webkit.SdkWebChromeClient;
import com.xiaomi.gamecenter.sdk.web.webview.webkit.WebViewListener;
import com.xiaomi.hy.dj.HyDJ;
import com.xiaomi.hy.dj.logging.SdkLogger;
import com.xiaomi.hy.dj.verifyid.VerifyIdKeys;

/**
 * The real-name verification page of {@code MiVerifyActivity}. Its arguments are the
 * "_bundle_info" that {@code RealNameVerifier} builds ("_url", "_code", "_actionType", ...). The
 * page ends with {@code migamesdk://...?result=...}, which {@link GameCenterWebViewClient} hands to
 * {@link #onJsMessage(String)}; the result decides the {@link VerifyResultCallback} answer.
 */
public class VerifyIDWebFragment extends Fragment implements WebViewListener {

    private static final String TAG = "VerifyIDWebFragment";
    /**
     * The page's results that mean verified; any other result is a failure.
     */
    private static final String[] SUCCESS_RESULTS = {"success", "ok", "true", "1", "200"};

    // onDestroy() of WebViewListener is the Fragment's own (the client calls it after handing a
    // url to another app), so the WebView is destroyed in onDestroyView instead.
    private SdkWebView sdkWebView;
    private GameCenterWebViewClient webViewClient;
    private VerifyResultCallback verifyCallback;
    private String url;
    private String actionType;
    private boolean finished;

    /**
     * Consumes every back key event, both down and up, so nothing else handles back; the action
     * runs once, on release.
     */
    private final View.OnKeyListener onKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (keyCode != KeyEvent.KEYCODE_BACK) {
                return false;
            }
            if (event.getAction() == KeyEvent.ACTION_UP) {
                onBackKey();
            }
            return true;
        }
    };

    public void setVerifyCallback(VerifyResultCallback callback) {
        verifyCallback = callback;
    }

    public View.OnKeyListener getOnKeyListener() {
        return onKeyListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        // Without arguments the url stays null, and the page is answered as failed below.
        if (args != null) {
            url = args.getString("_url");
            actionType = args.getString("_actionType");
            SdkLogger.debug(TAG, "verify page code=" + args.getInt("_code") + " action=" + actionType);
        }
        sdkWebView = new SdkWebView(getActivity());
        WebView webView = sdkWebView.getWebView();
        // The fragment is passed as the WebViewListener, so page events and the page's result come
        // back to the methods below.
        webViewClient = new GameCenterWebViewClient(getActivity(), this, null, sdkWebView, HyDJ.appEntry);
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(new SdkWebChromeClient(sdkWebView, this));
        if (TextUtils.isEmpty(url)) {
            SdkLogger.error(TAG, "no verify url");
            // Answered after the fragment transaction, which finishes the activity.
            ToastHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    finishVerify(false);
                }
            });
        } else {
            sdkWebView.loadUrl(url);
        }
        return sdkWebView;
    }

    /**
     * Back: nothing in "visitorNoTimeLeft"; to the page when it asked for the key; else back in
     * the history; else the verification ends as failed.
     */
    private void onBackKey() {
        // In the visitorNoTimeLeft state back does nothing at all; after onDestroyView the null
        // view also makes it a no-op.
        if (TextUtils.equals(VerifyIdKeys.VISITOR_NO_TIME_LEFT, actionType) || sdkWebView == null) {
            return;
        }
        WebView webView = sdkWebView.getWebView();
        // When the page has claimed the back key, the key goes to the page as a "back" event
        // instead of navigating.
        if (!sdkWebView.isAnswerKeyBack()) {
            webViewClient.keyEvent(webView, "back");
        } else if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finishVerify(false);
        }
    }

    /**
     * The first call wins, so a result after a failed back, or a second result message, is
     * ignored. The flag is set even when no callback is set, so a callback set later is never
     * answered.
     */
    private void finishVerify(boolean success) {
        if (finished) {
            return;
        }
        finished = true;
        SdkLogger.info(TAG, "verify finished, success=" + success);
        if (verifyCallback == null) {
            return;
        }
        if (success) {
            verifyCallback.onVerifySuccess();
        } else {
            verifyCallback.onVerifyFailure();
        }
    }

    /**
     * The "result" of the page's {@code migamesdk://} url.
     */
    @Override
    public void onJsMessage(String result) {
        SdkLogger.debug(TAG, "onJsMessage result=" + result);
        boolean success = false;
        if (result != null) {
            for (String value : SUCCESS_RESULTS) {
                // The result is trimmed and compared ignoring case, so " OK " or "True" count as
                // success; null or any other text is a failure.
                if (value.equalsIgnoreCase(result.trim())) {
                    success = true;
                }
            }
        }
        finishVerify(success);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        SdkLogger.debug(TAG, "onPageStarted " + url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        SdkLogger.debug(TAG, "onPageFinished " + url);
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // The WebView is shown once loading reaches 100 percent.
        if (newProgress >= 100 && sdkWebView != null) {
            sdkWebView.onWebViewReady();
        }
    }

    @Override
    public void onTitleReceived(WebView view, String title) {
        if (sdkWebView != null) {
            sdkWebView.setPageTitle(title);
        }
    }

    /**
     * Alerts and confirms use the WebView's own dialogs.
     */
    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        return false;
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        return false;
    }

    @Override
    public void onReceivedIcon(WebView view, Bitmap icon) {
        // the verification page shows no icon
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        SdkLogger.warn(TAG, "ssl error " + error);
        // Cancelling stops the load over the failed connection; the verification then waits for
        // back or a result.
        handler.cancel();
    }

    /**
     * The verification page picks no files: the page gets an empty choice at once.
     */
    @Override
    public void chooseFile(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        if (uploadMsg != null) {
            // A null answer ends the pick at once, so the page is not left waiting for a file.
            uploadMsg.onReceiveValue(null);
        }
    }

    @Override
    public void onUrlLoading(WebView view, String url) {
        // Urls passed here are only logged; this fragment does not navigate for them.
        SdkLogger.debug(TAG, "ignored url " + url);
    }

    /**
     * History navigation is allowed for the page's own go-back.
     */
    @Override
    public boolean onBackPressed() {
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (sdkWebView != null) {
            sdkWebView.getWebView().onResume();
        }
    }

    /**
     * Also called by the client before it leaves for another app.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (sdkWebView != null) {
            sdkWebView.getWebView().onPause();
        }
    }

    @Override
    public void onDestroyView() {
        if (sdkWebView != null) {
            // The WebView is destroyed with the view, and the null field turns later back keys,
            // progress and title events into no-ops.
            sdkWebView.destroy();
            sdkWebView = null;
        }
        super.onDestroyView();
    }
}
