package com.xiaomi.gamecenter.sdk.anti.core;

/**
 * MiAntiManager.init returns the result of start() as its own success flag.
 */
public interface AppStateWatcher {
    /**
     * 启动前台APP监控
     *
     * @return 启动后是否立即返回前台的信息
     */
    boolean start();

    /**
     * 停止
     */
    void stop();

    /**
     * 设置状态改变监听器
     *
     * @param listener 状态改变监听器
     */
    void setStateListener(AppStateListener listener);

    /**
     * 获取当前的前台APP
     *
     * @return 当前前台 package
     */
    String getCurrentPackage();
}
