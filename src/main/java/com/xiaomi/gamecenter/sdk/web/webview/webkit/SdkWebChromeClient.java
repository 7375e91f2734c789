/*
 * Adapts WebChromeClient callbacks for an SdkWebView by forwarding each one, arguments unchanged,
 * to a WebViewListener. Page progress, titles, icons, JS dialogs and file choosing are therefore
 * all handled in one place. The listener is required, because every callback dereferences it
 * without a null check.
 */
package com.xiaomi.gamecenter.sdk.web.webview.webkit;

import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.xiaomi.gamecenter.sdk.web.webview.SdkWebView;

public class SdkWebChromeClient extends WebChromeClient {
    private SdkWebView webView;
    private WebViewListener listener;

    public SdkWebChromeClient(SdkWebView webView,WebViewListener listener){
        this.webView = webView;
        this.listener = listener;
    }

    public void chooseFile(ValueCallback<Uri> uploadMsg, String acceptType, String capture){
        listener.chooseFile(uploadMsg,acceptType,capture);

    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        listener.onProgressChanged(view,newProgress);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        listener.onTitleReceived(view,title);
    }

    /**
     * Returning true tells WebView that the listener handles the dialog and must itself confirm or
     * cancel the JsResult.
     */
    @Override
    public boolean onJsAlert(WebView view, String url, String message,
                             JsResult result) {
        return listener.onJsAlert(view,url,message,result);
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message,
                               JsResult result) {
        return listener.onJsConfirm(view,url,message,result);
    }

    @Override
    public void onReceivedIcon(WebView view, Bitmap icon) {
        listener.onReceivedIcon(view,icon);
    }
}
