/*
 * Process-wide singleton that joins the foreground watcher, the exemption policy and the report
 * controller. init() stores the application context and app key once. doInit() then creates a
 * PackageAntiChecker and an ActivityStateWatcher unless setPolicy or setWatcher supplied others,
 * wires in stateListener, and starts the watcher. On each transition, stateListener stops
 * reporting for the package leaving, starts it for an arriving package the policy does not exempt,
 * and posts the matching AntiStateListener callback to the main thread. reportForeground and
 * reportBackground let callers drive the same reporter directly.
 */
package com.xiaomi.gamecenter.sdk.anti.core;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.com.wali.basetool.log.Logger;

import com.xiaomi.gamecenter.sdk.anti.AntiConfig;
import com.xiaomi.gamecenter.sdk.anti.AntiState;
import com.xiaomi.gamecenter.sdk.anti.AntiStateListener;
import com.xiaomi.gamecenter.sdk.anti.model.AntiCallback;
import com.xiaomi.gamecenter.sdk.anti.model.AntiCheatEvent;
import com.xiaomi.gamecenter.sdk.anti.model.AntiStatusProvider;
import com.xiaomi.gamecenter.sdk.anti.core.reporter.ReportController;
import com.xiaomi.gamecenter.sdk.anti.core.reporter.ReportManager;
import com.xiaomi.gamecenter.sdk.anti.core.reporter.ReportResult;
import com.xiaomi.hy.dj.ExtraConfig;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * 防沉迷管理类
 *
 */
public class MiAntiManager {

    private static final MiAntiManager instance = new MiAntiManager();

    public static MiAntiManager getInstance() {
        return instance;
    }

    private AntiStatusProvider configInfo;
    private AntiCheatEvent stateInfo;
    /**
     * Static, so setEnabled through the instance changes the value for the whole class.
     */
    private static boolean enabled = true;
    private AntiCallback deviceInfo;
    AntiStateListener callback;
    private String appKey;
    /**
     * Synchronized because isExempt reads it on the watcher's thread while callers may change
     * it from others.
     */
    private Set<String> whitelist = Collections.synchronizedSet(new HashSet<String>());
    private Context context;
    Handler mainHandler;
    private AppStateWatcher watcher;
    private Activity currentActivity;
    AccessPolicy policy;
    private ReportController reporter;

    private MiAntiManager() {
        // Lets callbacks posted from the watcher's thread reach AntiStateListener on the UI
        // thread.
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * 初始化方法
     *
     * @param context  上下文Context
     * @param appKey   游戏的appKey
     * @param callback 回调类
     * @return 是否成功
     */
    public boolean init(Context context, String appKey, AntiStateListener callback) {
        // A second init is ignored and returns true, so the first app key and callback stay in
        // force.
        if (this.context != null) {
            Logger.debug("MiAntiSDK", "inited, ignore!");
            return true;
        }
        this.context = context.getApplicationContext();
        this.appKey = appKey;
        // The application context, so the policy and watcher kept for the process hold no Activity.
        return doInit(this.context, callback);
    }

    /**
     * Each guard returns quietly. Reporting starts only when the Milink flag is on, the package is
     * not whitelisted, AntiConfig is enabled, isReportRequired holds, and the package is the
     * current foreground one.
     */
    public void reportForeground(String packageName) {
        if (!ExtraConfig.isMilink()) {
            return;
        }
        if (isWhitelisted(packageName)) {
            return;
        }
        if (!AntiConfig.enabled) {
            return;
        }
        if (!isReportRequired()) {
            return;
        }
        if (!TextUtils.equals(packageName, getCurrentPackage())) {
            return;
        }
        checkInitialized();
        getReporter().startReport(packageName);
    }

    /**
     * Unlike reportForeground it skips the whitelist, config and user checks. An immediate report
     * is sent only when the reporter is a ReportManager.
     */
    public void reportBackground(String packageName) {
        if (!ExtraConfig.isMilink()) {
            return;
        }
        if (!TextUtils.equals(packageName, getCurrentPackage())) {
            return;
        }
        checkInitialized();
        if (getReporter() instanceof ReportManager) {
            ((ReportManager) getReporter()).reportImmediately(packageName);
        }
    }

    public void stopReport(boolean clearStateInfo) {
        checkInitialized();
        getReporter().stopReport(clearStateInfo);
    }

    /**
     * The reporter is released and dropped, so a later getReporter() builds a new ReportManager.
     * The watcher is stopped but kept, and init will not run again because context stays set.
     */
    public void destroy() {
        getReporter().stopReport(false);
        getReporter().release();
        reporter = null;
        watcher.stop();
        mainHandler.removeCallbacksAndMessages(null);
    }

    public void finishAntiActivities() {
        if (watcher instanceof ActivityStateWatcher) {
            ((ActivityStateWatcher) watcher).finishActivities();
        }
    }

    /**
     * @return 获取当前的前台游戏包名
     */
    public String getCurrentPackage() {
        return watcher.getCurrentPackage();
    }


    /**
     * @return 获取当前的前台Activity
     */
    public Activity getCurrentActivity() {
        // Prefers the watcher's resumed activity and falls back to the one given to
        // setCurrentActivity; a watcher that is not an ActivityStateWatcher gives null.
        if (watcher instanceof ActivityStateWatcher) {
            Activity activity = ((ActivityStateWatcher) watcher).getCurrentActivity();
            if (activity != null) {
                return activity;
            }
            return currentActivity;
        }
        return null;

    }

    public void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }

    /**
     * @param packageName：packageName 游戏的包名
     *                                 add a package to white list
     */
    public void addToWhitelist(String packageName) {
        whitelist.add(packageName);
    }

    /**
     * 从白名单中删除一个package
     *
     * @param packageName 移除
     */
    public void removeFromWhitelist(String packageName) {
        whitelist.remove(packageName);
    }

    /**
     * 判断当前package是否在白名单中
     *
     * @param packageName 查询package
     * @return 是否在白名单中
     */
    public boolean isWhitelisted(String packageName) {
        return whitelist.contains(packageName);
    }

    private void checkInitialized() {
        if (watcher == null) {
            throw new IllegalStateException("should call MiAntiSDK.init first or use MiAntiSDK.setAppStateWatcher to use your owen !!!");
        }
    }

    /**
     * True only when state info exists and the user is unverified or a minor; with no state info
     * the result is false.
     */
    protected boolean isReportRequired() {
        AntiCheatEvent event = MiAntiManager.getInstance().getStateInfo();
        if (event != null) {
            if (!event.isVerified() || event.isMinor()) {
                return true;
            }
        }
        return false;
    }

    /**
     * A policy or watcher set earlier through setPolicy or setWatcher is kept, and only missing
     * ones get defaults. The listener is set before start() because the watcher's callbacks call
     * getStateListener().
     */
    private boolean doInit(Context context, AntiStateListener callback) {
        if (policy == null) {
            policy = new PackageAntiChecker(context);
        }
        if (watcher == null) {
            // by default we use activity watcher
            //application生命周期监控
            watcher = new ActivityStateWatcher(context);
        }
        watcher.setStateListener(stateListener);
        this.callback = callback;
        return watcher.start();
    }

    /**
     * Created lazily with the context from init; destroy() resets it to null.
     */
    final ReportController getReporter() {
        if (reporter == null) {
            reporter = new ReportManager(context);
        }
        return reporter;
    }

    /**
     * 设置应用状态监控
     *
     * @param watcher 应用状态监控
     */
    public void setWatcher(AppStateWatcher watcher) {
        // A watcher set here is given the listener and started only by doInit, so it has to be set
        // before init.
        this.watcher = watcher;
    }

    /**
     * 设置报告策略
     *
     * @param policy 报告策略
     */
    public void setPolicy(AccessPolicy policy) {
        this.policy = policy;
    }


    public AntiStateListener getCallback() {
        return callback;
    }

    public AntiStatusProvider getConfigInfo() {
        return configInfo;
    }

    public void setConfigInfo(AntiStatusProvider configInfo) {
        this.configInfo = configInfo;
    }

    public void setStateInfo(AntiCheatEvent stateInfo) {
        this.stateInfo = stateInfo;
    }

    public AntiCheatEvent getStateInfo() {
        return stateInfo;
    }

    public AntiCallback getDeviceInfo() {
        return deviceInfo;
    }

    public void setDeviceInfo(AntiCallback deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public String getAppKey() {
        return appKey;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        MiAntiManager.enabled = enabled;
    }

    /**
     * Called on the watcher's thread with at most one of prev and current expected. A background
     * package always stops reporting; a foreground package starts it only when policy.isExempt
     * returns false. Both callbacks go to the main thread and use the callback passed to init.
     */
    private AppStateListener stateListener = new AppStateListener() {
        @Override
        public void onAppStateChanged(final String prev, final String current) {
            // background package
            if (!TextUtils.isEmpty(prev)) {
                getReporter().stopReport(false);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onAntiStateChanged(prev, AntiState.STATE_APP_BACKGROUND, new ReportResult(prev));
                    }
                });
            }
            // foreground package
            if (!TextUtils.isEmpty(current)) {
                if (!policy.isExempt(current)) {
                    getReporter().startReport(current);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onAntiStateChanged(current, AntiState.STATE_APP_FOREGROUND, new ReportResult(current));
                        }
                    });
                }
            }
        }
    };

}
