package com.xiaomi.hy.dj;

/**
 * 实名认证时的进度回调
 */
public interface OnRealNameVerifyProcessListener {
    /**
     * 执行认证成功之后的回调
     */
    void onSuccess();

    /**
     * 实名认证失败回调
     */
    void onFailure();

    /**
     * @deprecated 关闭进度提示框
     */
    @Deprecated
    void closeProgress();
}
