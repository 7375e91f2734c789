/*
 * Holds the state shared by watchers: the foreground package that subclasses write and
 * getCurrentPackage() reads, the application context, and the listener, which must be set before
 * getStateListener() is called or it throws.
 */
package com.xiaomi.gamecenter.sdk.anti.core;

import android.content.Context;

public abstract class AppStateWatcherBase implements AppStateWatcher {
    protected String currentPackage;
    protected Context appContext;
    private AppStateListener stateListener;

    public AppStateListener getStateListener() {
        if (stateListener == null) {
            throw new IllegalStateException("should call setAppStateListener() before use it!");
        }
        return stateListener;
    }

    public AppStateWatcherBase(Context context) {
        this.appContext = context.getApplicationContext();
    }

    @Override
    public void setStateListener(AppStateListener listener) {
        stateListener = listener;
    }

    @Override
    public String getCurrentPackage() {
        return currentPackage;
    }
}
