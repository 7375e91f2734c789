/*
 * Reports the initialization outcome: onInitCompleted on success, or onInitFail with a message.
 */
package com.xiaomi.hy.dj;

/**
 * 初始化结果回调
 */
public interface InitCallback {

    void onInitCompleted();

    void onInitFail(String message);
}
