/*
 * Maps each pay method to its server string; the constant name may differ, e.g. ALI sends
 * "ALIPAY".
 */
package com.xiaomi.hy.dj.model;

/**
 * 支付方式，getValue() 是下单时发给服务端的 payType。
 */
public enum PayType {
    WXWAP("WXWAP"),
    ALI("ALIPAY"),
    QQWAP("QQWAP"),
    PAYECO("PAYECO"),
    SZFPAY("SZFPAY");

    private final String value;

    PayType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
