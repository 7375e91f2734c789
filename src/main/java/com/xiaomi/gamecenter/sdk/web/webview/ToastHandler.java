/*
 * Shares one Handler bound to the main looper, created on first use, so work posted from any
 * thread runs on the UI thread.
 */
package com.xiaomi.gamecenter.sdk.web.webview;

import android.os.Handler;
import android.os.Looper;

/**
 * The one handler on the main looper that the web classes post UI work to.
 */
public class ToastHandler extends Handler {

    private static volatile ToastHandler instance;

    private ToastHandler() {
        super(Looper.getMainLooper());
    }

    public static ToastHandler getInstance() {
        if (instance == null) {
            synchronized (ToastHandler.class) {
                // The second null check under the class lock stops two racing threads from each
                // building an instance, and volatile makes the finished object visible to other
                // threads.
                if (instance == null)
                    instance = new ToastHandler();
            }
        }
        return instance;
    }
}
