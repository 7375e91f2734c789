package com.xiaomi.gamecenter.sdk.anti;

import com.xiaomi.gamecenter.sdk.anti.core.reporter.ReportResult;

/**
 * 防沉迷状态变化的回调接口
 */
public interface AntiStateListener {
    /**
     * 防沉迷状态变化时回调
     */
    void onAntiStateChanged(String packageName, AntiState state, ReportResult result);
}
