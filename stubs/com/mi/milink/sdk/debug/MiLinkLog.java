/* Stand-in for the MiLink client library's logger (stubs/, not the real library). */
package com.mi.milink.sdk.debug;

import android.util.Log;

/** Holds the file tracer level: a bit mask of the log levels to keep (63 = all six). */
public class MiLinkLog {
    private static final MiLinkLog INSTANCE = new MiLinkLog();
    private volatile int fileTracerLevel;

    public static MiLinkLog getInstance() {
        return INSTANCE;
    }

    public void setFileTracerLevel(int level) {
        fileTracerLevel = level;
        Log.i("MiLinkLog", "file tracer level " + level);
    }

    public int getFileTracerLevel() {
        return fileTracerLevel;
    }
}
