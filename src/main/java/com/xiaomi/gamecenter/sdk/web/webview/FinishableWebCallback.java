/*
 * Lets a web client close the screen that hosts it.
 */
package com.xiaomi.gamecenter.sdk.web.webview;

/**
 * A web screen that can be closed by its client (e.g. before a prize page opens elsewhere).
 */
public interface FinishableWebCallback {

    void onClose();
}
