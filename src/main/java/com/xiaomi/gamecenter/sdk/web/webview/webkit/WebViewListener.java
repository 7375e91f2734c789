/*
 * Single callback surface for the SDK's WebView, combining WebViewClient page events,
 * WebChromeClient progress, title, icon and JS dialog events, and hooks for SSL errors, file
 * choosing, URL loading, JS messages and lifecycle.
 */
package com.xiaomi.gamecenter.sdk.web.webview.webkit;

import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebView;

/**
 * 提供webview对外接口回调函数
 */

public interface WebViewListener {

    // WebViewClient
    void onPageStarted(WebView view, String url, Bitmap favicon);

    void onPageFinished(WebView view, String url);

    // WebChromeClient

    void onProgressChanged(WebView view, int newProgress);

    void onTitleReceived(WebView view, String title);

    /**
     * SdkWebChromeClient returns this value directly as its own onJsAlert result, and likewise for
     * onJsConfirm.
     */
    boolean onJsAlert(WebView view, String url, String message, JsResult result);

    boolean onJsConfirm(WebView view, String url, String message, JsResult result);

    void onReceivedIcon(WebView view, Bitmap icon);

    //其它
    void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error);
    /**
     * SdkWebChromeClient.chooseFile forwards here with its arguments unchanged.
     */
    void chooseFile(ValueCallback<Uri> uploadMsg, String acceptType, String capture);
    void onUrlLoading(WebView view, String url);
    void onJsMessage(String url);
    void onPause();
    void onDestroy();
    boolean onBackPressed();
}
