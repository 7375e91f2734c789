/*
 * Wraps a WebView set up for SDK pages, with JavaScript and DOM storage on and file access off. It
 * also carries two bits of screen state: the page title and which side answers the back key.
 * Owners load urls through it, call onWebViewReady to reveal it, and call destroy once when the
 * screen goes away.
 */
package com.xiaomi.gamecenter.sdk.web.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

/**
 * Holds the {@link WebView} of an SDK web screen. The WebView stays invisible (the screen's
 * backdrop shows through) until the first page starts, and it keeps whether the native side answers
 * the back key itself or the page asked for it (JS bridge {@code notify_back_key} /
 * {@code close_back_key}).
 */
public class SdkWebView extends FrameLayout {

    private static final String BLANK_PAGE = "about:blank";

    private final WebView webView;
    private String pageTitle;
    /**
     * True: back is handled natively (history, then close). False: the page asked to get the key.
     */
    private boolean answerKeyBack = true;

    @SuppressLint("SetJavaScriptEnabled")
    public SdkWebView(Context context) {
        super(context);
        webView = new WebView(context);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(false);
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setVisibility(View.INVISIBLE);
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public WebView getWebView() {
        return webView;
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    /**
     * A page started or finished: show the WebView and give it focus for the page's inputs.
     */
    public void onWebViewReady() {
        // The visibility check makes repeated calls harmless, so focus is requested only the first
        // time.
        if (webView.getVisibility() != View.VISIBLE) {
            webView.setVisibility(View.VISIBLE);
            webView.requestFocus();
        }
    }

    public void setPageTitle(String title) {
        pageTitle = title;
    }

    public String getPageTitle() {
        return pageTitle;
    }

    /**
     * Replaces a failed page (the WebView's error page) with a blank one.
     */
    public void clearPage() {
        webView.stopLoading();
        // about:blank needs no network, so it loads even when the failed page's host cannot be
        // reached.
        webView.loadUrl(BLANK_PAGE);
    }

    public void setAnswerKeyBack(boolean answerKeyBack) {
        // Set from the page's back-key bridge calls; VerifyIDWebFragment reads it to route the
        // back key.
        this.answerKeyBack = answerKeyBack;
    }

    public boolean isAnswerKeyBack() {
        return answerKeyBack;
    }

    /**
     * Detaches and destroys the WebView; the holder is not used afterwards.
     */
    public void destroy() {
        webView.stopLoading();
        // Stopping and removing first means no load or drawing goes on in the view being
        // destroyed.
        removeView(webView);
        webView.destroy();
    }
}
