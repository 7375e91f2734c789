package com.xiaomi.gamecenter.sdk.anti.core;

/**
 * 该接口用于任务栈对象状态改变监听类
 */
interface AppStateListener {
    /**
     * 回调该方法的时候，类的实现应该保证当前只有一个prev，或者只有一个current
     *
     * @param prev    on background
     * @param current on foreground
     */
    void onAppStateChanged(String prev, String current);
}
