/*
 * Tracks whether the host app has any started activity by registering lifecycle callbacks on the
 * Application, and reports foreground and background changes to the AppStateListener on a private
 * HandlerThread. start() must run before any lifecycle event, because the callbacks post to the
 * handler it creates; stop() unregisters them and quits that thread. The first counted start sets
 * currentPackage to this app's package and the last counted stop clears it. A notification is
 * posted only when anti-addiction is enabled.
 */
package com.xiaomi.gamecenter.sdk.anti.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import cn.com.wali.basetool.log.Logger;

import com.xiaomi.gamecenter.sdk.anti.AntiSdkFacade;
import com.xiaomi.gamecenter.sdk.anti.ui.MiAntiAlertActivity;
import com.xiaomi.gamecenter.sdk.ui.mifloat.message.MarqueeManager;
import com.xiaomi.hy.dj.HyDJ;

import java.util.ArrayList;

public class ActivityStateWatcher extends AppStateWatcherBase {
    private static final String TAG = "SDKAppStateWatcher";

    /**
     * Taken from HyDJ rather than from the constructor's context, so the callbacks are registered
     * on that Application instance.
     */
    private Application application;
    private Handler workerHandler;
    private HandlerThread workerThread;
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks;
    private String packageName;
    /**
     * Set on resume and cleared on pause, so it is null while no activity is resumed, including
     * between two activities.
     */
    private Activity currentActivity;

    public ActivityStateWatcher(Context context) {
        super(context);
        this.application = HyDJ.getInstance().application;
        packageName = context.getPackageName();
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    @Override
    public boolean start() {
        workerThread = new HandlerThread("service_watcher");
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper());

        lifecycleCallbacks = new ActivityLifecycleTracker();
        application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
        return true;
    }

    /**
     * Finishes every activity created and not yet destroyed, then empties the list. It does
     * nothing before start(), while the callbacks are still null.
     */
    void finishActivities() {
        if (lifecycleCallbacks != null) {
            if (lifecycleCallbacks instanceof ActivityLifecycleTracker) {
                for (Activity activity : ((ActivityLifecycleTracker) lifecycleCallbacks).activities) {
                    activity.finish();
                }
                ((ActivityLifecycleTracker) lifecycleCallbacks).activities.clear();
            }
        }
    }

    @Override
    public void stop() {
        application.unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
        // Removing pending messages before quitting drops any foreground or background
        // notification not yet delivered.
        workerHandler.removeCallbacksAndMessages(null);
        workerThread.quit();
    }

    private class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {
        /**
         * Activities in creation order, each removed again in onActivityDestroyed;
         * finishActivities() walks this list.
         */
        public ArrayList<Activity> activities = new ArrayList<>();

        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
            activities.add(activity);
        }

        /**
         * Count of started activities other than MiAntiAlertActivity; e.g. A starts (1), B starts
         * (2), A stops (1), so only a move from 0 to 1 or from 1 to 0 is a transition.
         */
        private int startedCount;

        @Override
        public void onActivityStarted(Activity activity) {
            Log.d(TAG, "onActivityStarted: " + activity.getClass().getSimpleName());
            // The alert screen is not counted, so showing it over the game does not flip the
            // foreground state.
            if (activity instanceof MiAntiAlertActivity) {
                return;
            }
            ++startedCount;
            Log.d(TAG, activity.getClass().getSimpleName() + "  Resumed: " + startedCount);
            if (startedCount == 1) {
                ActivityStateWatcher.this.currentPackage = packageName;
                // currentPackage is updated even when anti-addiction is off. Only the listener
                // notification is skipped.
                if (!AntiSdkFacade.isAntiEnabled()) {
                    return;
                }
                // Runs the listener, which starts reporting, on the worker thread;
                // getStateListener() throws if no listener was set.
                workerHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Logger.debug("MiAntiSDK", ActivityStateWatcher.this.currentPackage + " go foreground");
                        getStateListener().onAppStateChanged(null, packageName);
                    }
                });
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            currentActivity = activity;
            // Each resumed activity is also handed to MarqueeManager.
            MarqueeManager.getInstance().attach(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
            currentActivity = null;

        }

        @Override
        public void onActivityStopped(Activity activity) {
            Log.d(TAG, "onActivityStopped: " + activity.getClass().getSimpleName());
            if (activity instanceof MiAntiAlertActivity) {
                return;
            }
            --startedCount;
            Log.d(TAG, activity.getClass().getSimpleName() + " Stopped: " + startedCount);
            if (startedCount == 0) {
                // Captured before clearing so the posted runnable reports the package that just
                // left, whatever currentPackage holds when it runs.
                final String previousPackage = currentPackage;
                currentPackage = null;
                if (!AntiSdkFacade.isAntiEnabled()) {
                    return;
                }
                workerHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Logger.debug("MiAntiSDK", previousPackage + " go background");
                        getStateListener().onAppStateChanged(previousPackage, null);
                    }
                });
            }

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
            Log.d(TAG, "onActivitySaveInstanceState: " + activity.getClass().getSimpleName());

        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            activities.remove(activity);
            Log.d(TAG, "onActivityDestroyed: " + activity.getClass().getSimpleName());
        }

    }

}
