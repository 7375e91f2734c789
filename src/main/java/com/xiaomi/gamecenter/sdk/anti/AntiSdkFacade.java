/*
 * Static entry points for the anti-addiction feature that keep no state of their own: every method
 * fetches the MiAntiManager singleton through getInstance() and forwards to it, returning its
 * result where there is one. Several setters and getters reach manager methods under other names,
 * such as setStatusProvider to setConfigInfo, setCallback to setDeviceInfo and setRecord to
 * setStateInfo. The one piece of logic here is initialize, which checks the static
 * AntiConfig.initialized flag so that its background report runs only while that flag is still
 * false.
 */
package com.xiaomi.gamecenter.sdk.anti;

import android.app.Activity;
import android.content.Context;

import com.xiaomi.gamecenter.sdk.anti.model.AntiCallback;
import com.xiaomi.gamecenter.sdk.anti.model.AntiStatusProvider;
import com.xiaomi.gamecenter.sdk.anti.model.AntiCheatEvent;
import com.xiaomi.gamecenter.sdk.anti.core.AppStateWatcherBase;
import com.xiaomi.gamecenter.sdk.anti.core.MiAntiManager;
import com.xiaomi.gamecenter.sdk.anti.core.PackageAntiChecker;

/**
 * 防沉迷SDK类
 */
public class AntiSdkFacade {
    /**
     * Log tag also used by AntiStateNotifier for its debug output.
     */
    public static final String LOG_TAG = "MiAntiSDK";

    /**
     * 初始化防沉迷并注册状态监听器
     *
     * @param context 上下文环境
     * @param appKey  前台APP的KEY
     * @param listener 状态变化的监听器
     * @return 成功返回true
     */
    public static boolean registerListener(Context context, String appKey, AntiStateListener listener) {
        // The boolean from the manager's init is passed back unchanged; the listener is handed to
        // init together with the context and key.
        return MiAntiManager.getInstance().init(context, appKey, listener);

    }

    /**
     * @return 防沉迷是否启用
     */
    public static boolean isAntiEnabled() {
        return MiAntiManager.getInstance().isEnabled();
    }

    /**
     * 设置是否启用防沉迷
     *
     * @param enabled 是否启用
     */
    public static void setAntiEnabled(boolean enabled) {
        MiAntiManager.getInstance().setEnabled(enabled);
    }

    /**
     * 前台上报
     *
     * @param packageName 前台应用包名
     */
    public static void reportForeground(String packageName) {
        MiAntiManager.getInstance().reportForeground(packageName);
    }

    /**
     * 停止上报
     *
     * @param clearStateInfo 是否清除用户信息
     */
    public static void stopReport(boolean clearStateInfo) {
        MiAntiManager.getInstance().stopReport(clearStateInfo);
    }

    /**
     * 初始化防沉迷的内容，只会执行一次
     */
    public static void initialize(String packageName) {
        if (!AntiConfig.initialized) {
            // The flag is set before reportBackground runs, so any later call, even with a
            // different package name, does nothing and only the first package name is ever
            // reported here.
            AntiConfig.initialized = true;
            MiAntiManager.getInstance().reportBackground(packageName);
        }
    }

    /**
     * 停止防沉迷
     */
    public static void shutdown() {
        MiAntiManager.getInstance().destroy();
    }

    public static void setStatusProvider(AntiStatusProvider statusProvider) {
        // Stored by the manager as its config info; getStatusProvider reads the same slot back
        // through getConfigInfo.
        MiAntiManager.getInstance().setConfigInfo(statusProvider);
    }

    public static AntiStatusProvider getStatusProvider() {
        return MiAntiManager.getInstance().getConfigInfo();
    }

    /**
     * 设置回调
     */
    public static void setCallback(AntiCallback callback) {
        MiAntiManager.getInstance().setDeviceInfo(callback);
    }

    public static AntiCallback getCallback() {
        return MiAntiManager.getInstance().getDeviceInfo();
    }

    /**
     * 设置事件
     *
     * @param event 事件
     */
    public static void setRecord(AntiCheatEvent event) {
        MiAntiManager.getInstance().setStateInfo(event);
    }

    public static AntiCheatEvent getRecord() {
        return MiAntiManager.getInstance().getStateInfo();
    }

    public static void addToWhitelist(String packageName) {
        MiAntiManager.getInstance().addToWhitelist(packageName);
    }

    public static void removeFromWhitelist(String packageName) {
        MiAntiManager.getInstance().removeFromWhitelist(packageName);
    }

    /**
     * 结束防沉迷相关的Activity
     */
    public static void reset() {
        // AntiStateNotifier calls this after failed visitor verification, just before it kills the
        // process.
        MiAntiManager.getInstance().finishAntiActivities();
    }

    /**
     * 注册应用前后台切换的监听器
     *
     * @param watcher 监听器
     */
    public static <T extends AppStateWatcherBase> void addAppStateWatcher(T watcher) {
        // Forwarded to the manager's setWatcher, so what happens to a watcher passed earlier is
        // decided there.
        MiAntiManager.getInstance().setWatcher(watcher);
    }

    /**
     * 注册防沉迷相关信息的监听器
     *
     * @param checker 监听器
     */
    public static <T extends PackageAntiChecker> void addAntiChecker(T checker) {
        MiAntiManager.getInstance().setPolicy(checker);
    }

    public static String getCurrentPackage() {
        // The notifier shows marquees and starts visitor verification only when it is non-empty.
        return MiAntiManager.getInstance().getCurrentPackage();
    }

    public static Activity getCurrentActivity() {
        return MiAntiManager.getInstance().getCurrentActivity();
    }

    public static void setCurrentActivity(Activity activity) {
        MiAntiManager.getInstance().setCurrentActivity(activity);
    }

}
