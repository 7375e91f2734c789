/*
 * Declares a state-change callback and the code 1001 for exiting the app.
 */
package com.xiaomi.hy.dj;

/**
 * 实名认证监听关闭事件
 */
public interface CustomAntiActionListener {

    /**
     * 退出应用
     */
    public static final int ACTION_EXIT_APP = 1001;

    void onAntiStateChangeListener(int state);
}
