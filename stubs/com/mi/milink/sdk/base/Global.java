/* Stand-in for the MiLink client library's global state (stubs/, not the real library). */
package com.mi.milink.sdk.base;

import android.content.Context;

import com.mi.milink.sdk.data.ClientAppInfo;

/** Keeps the application context and the app description given at init. */
public class Global {
    private static Context context;
    private static ClientAppInfo clientAppInfo;

    public static synchronized void init(Context ctx, ClientAppInfo info) {
        context = ctx == null ? null : ctx.getApplicationContext();
        clientAppInfo = info;
    }

    public static synchronized Context getContext() {
        return context;
    }

    public static synchronized ClientAppInfo getClientAppInfo() {
        return clientAppInfo;
    }
}
