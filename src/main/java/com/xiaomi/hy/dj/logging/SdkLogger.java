/*
 * Thin static wrappers over android.util.Log. The print switch is read on every call, so
 * setPrintlog takes effect at once.
 */
package com.xiaomi.hy.dj.logging;

import android.util.Log;

import com.xiaomi.hy.dj.config.SDKConfig;

/**
 * SDK 日志，输出到 android.util.Log。debug/info/warn 只在 SDKConfig.isPrintlog() 时输出，错误总是输出。
 */
public class SdkLogger {
    private static final String TAG = "MiDJSdk";

    public static void debug(String tag, String msg) {
        if (SDKConfig.isPrintlog()) {
            // String.valueOf turns a null message into the text "null".
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void info(String tag, String msg) {
        if (SDKConfig.isPrintlog()) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void warn(String tag, String msg) {
        if (SDKConfig.isPrintlog()) {
            Log.w(tag, String.valueOf(msg));
        }
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg, Throwable t) {
        Log.e(tag, String.valueOf(msg), t);
    }

    /**
     * Logs under the shared "MiDJSdk" tag instead of a caller tag.
     */
    public static void logError(String msg) {
        error(TAG, msg);
    }

    public static void printThrowable(Throwable t) {
        // A null throwable is ignored; otherwise its toString is the message and the stack trace
        // follows.
        if (t != null) {
            Log.e(TAG, t.toString(), t);
        }
    }
}
