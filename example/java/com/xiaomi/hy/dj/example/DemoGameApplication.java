/*
 * Starts the SDK once per process from Application.onCreate, before any activity exists, with the
 * app id and key below, and records in initCompleted whether the SDK reported success.
 */
package com.xiaomi.hy.dj.example;

import android.app.Application;

import com.xiaomi.hy.dj.HyDJ;
import com.xiaomi.hy.dj.InitCallback;

/**
 * The example game's Application: it starts the SDK from onCreate, as a game must.
 */
public class DemoGameApplication extends Application {
    public static final String APP_ID = "2882303761500000001";
    public static final String APP_KEY = "5621700000001";

    /**
     * volatile so that a write from the init callback, on whatever thread runs it, is seen by
     * readers on other threads; it stays false when init fails.
     */
    public static volatile boolean initCompleted;

    @Override
    public void onCreate() {
        super.onCreate();
        HyDJ.init(this, APP_ID, APP_KEY, new InitCallback() {
            @Override
            public void onInitCompleted() {
                initCompleted = true;
                System.out.println("game: init completed");
            }

            @Override
            public void onInitFail(String message) {
                System.out.println("game: init failed: " + message);
            }
        });
    }
}
