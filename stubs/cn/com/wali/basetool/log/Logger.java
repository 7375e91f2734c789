/* Stand-in for the basetool logging library: static log calls written to android.util.Log (stubs/, not the real library). */
package cn.com.wali.basetool.log;

import android.util.Log;

public class Logger {
    private static final String DEFAULT_TAG = "basetool";
    /** Callers check this before building costly log text. */
    public static boolean DEBUG = false;

    public static void debug(String msg) {
        debug(DEFAULT_TAG, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void info(String msg) {
        info(DEFAULT_TAG, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void error(String msg) {
        error(DEFAULT_TAG, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg, Throwable t) {
        Log.e(tag, String.valueOf(msg), t);
    }
}
