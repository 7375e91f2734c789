package com.xiaomi.gamecenter.sdk.notice;

/**
 * Outcome of {@link NoticeManager#requestInitConfig}; called on the main thread.
 */
public interface RequestListener {
    void onSuccess();

    void onError(String msg);
}
