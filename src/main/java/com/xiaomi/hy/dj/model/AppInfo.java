/*
 * Serializable so HyDjActivity can read it back from a Bundle, with a fixed serialVersionUID.
 */
package com.xiaomi.hy.dj.model;

import java.io.Serializable;

/**
 * HyDJ.basePay 交给 HyDjActivity 的应用信息：appid、appkey、回调编号（CallModel）和支付方式。
 */
public class AppInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String appid;
    private String appkey;
    /**
     * The key HyDjActivity passes to CallModel.pop, also sent to the server as a decimal string.
     */
    private long callId;
    private String payType;

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getAppkey() {
        return appkey;
    }

    public void setAppkey(String appkey) {
        this.appkey = appkey;
    }

    public long getCallId() {
        return callId;
    }

    public void setCallId(long callId) {
        this.callId = callId;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }
}
