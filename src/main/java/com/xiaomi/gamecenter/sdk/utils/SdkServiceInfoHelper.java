/*
 * Keeps at most one binding to the service app in a process-wide singleton. init first drops any
 * earlier binding and checks that the service resolves. It then binds with the jar info as an
 * intent extra and keeps the connection only when bindService succeeds; release unbinds it and
 * clears the field. Both methods are synchronized on the instance, so a concurrent init and
 * release cannot leave a stale connection.
 */
package com.xiaomi.gamecenter.sdk.utils;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.xiaomi.gamecenter.sdk.entry.SdkJarInfo;
import com.xiaomi.hy.dj.logging.SdkLogger;

/**
 * Binds the game service app (com.xiaomi.gamecenter.sdk.service) and hands it the SDK jar info.
 */
public class SdkServiceInfoHelper {
    private static final String TAG = "MiDJSdk.SdkServiceInfoHelper";
    private static final String SERVICE_PACKAGE = "com.xiaomi.gamecenter.sdk.service";
    /** Intent extra carrying the {@link SdkJarInfo}. */
    private static final String EXTRA_SDK_JAR_INFO = "sdkJarInfo";

    public interface IServiceConnectCallback {
        void onAchieved();

        void onSkipped(String info);

        void onDisconnected();
    }

    private static final SdkServiceInfoHelper instance = new SdkServiceInfoHelper();

    private ServiceConnection connection;

    public static SdkServiceInfoHelper getInstance() {
        return instance;
    }

    /**
     * Binds the service app. The callback hears {@code onAchieved} once connected,
     * {@code onSkipped} at once when the app is absent or refuses the bind, and
     * {@code onDisconnected} when a bound service goes away.
     */
    public synchronized void init(Application app, SdkJarInfo jarInfo, final IServiceConnectCallback callback) {
        // Calling init again replaces the old binding instead of leaving it bound.
        if (connection != null) {
            release(app);
        }
        // The package name also serves as the intent action, and setPackage restricts resolution
        // to that app.
        Intent intent = new Intent(SERVICE_PACKAGE);
        intent.setPackage(SERVICE_PACKAGE);
        intent.putExtra(EXTRA_SDK_JAR_INFO, jarInfo);
        // Resolving first lets a missing app be reported as skipped without any bind attempt.
        if (app.getPackageManager().resolveService(intent, 0) == null) {
            SdkLogger.debug(TAG, "game service app absent");
            callback.onSkipped("service not installed");
            return;
        }
        ServiceConnection conn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // The binder is not kept; only the callback is told.
                callback.onAchieved();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                callback.onDisconnected();
            }
        };
        boolean bound = false;
        try {
            bound = app.bindService(intent, conn, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            SdkLogger.warn(TAG, "bind refused: " + e);
        }
        // A refused or failed bind still gets an unbind attempt, with any error ignored.
        // connection stays null, so a later release does nothing.
        if (!bound) {
            try {
                app.unbindService(conn);
            } catch (Exception ignored) {
            }
            callback.onSkipped("service bind failed");
            return;
        }
        connection = conn;
    }

    /**
     * Unbinds the service app if it is bound.
     */
    public synchronized void release(Application app) {
        if (connection == null) {
            return;
        }
        try {
            app.unbindService(connection);
        } catch (Exception e) {
            SdkLogger.warn(TAG, "unbind: " + e);
        }
        connection = null;
    }
}
