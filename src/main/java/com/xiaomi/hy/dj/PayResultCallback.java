package com.xiaomi.hy.dj;

/**
 * 支付结果回调，由游戏实现。HyDjActivity 在主线程调用其中之一。
 */
public interface PayResultCallback {

    /**
     * @param orderId 已支付订单的订单号
     */
    void onSuccess(String orderId);

    /**
     * @param code 服务端 retCode，无应答时为 -1
     * @param msg  错误描述
     */
    void onError(int code, String msg);
}
