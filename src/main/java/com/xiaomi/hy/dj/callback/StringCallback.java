/*
 * Receives one string result on the main thread: a body or error text.
 */
package com.xiaomi.hy.dj.callback;

/**
 * 字符串结果回调，在主线程调用。
 */
public interface StringCallback {

    void onSuccess(String response);

    void onError(String response);
}
