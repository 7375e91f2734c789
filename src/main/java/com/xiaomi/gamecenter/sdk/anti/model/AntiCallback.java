/*
 * Immutable holder of the device ids sent with anti-addiction reports. Its getters turn a missing
 * agent or visitor id into "", and getUnionId picks the first id present in a fixed order.
 */
package com.xiaomi.gamecenter.sdk.anti.model;

import android.text.TextUtils;

/**
 * The device ids the anti-addiction reports carry.
 */
public class AntiCallback {
    private final String imei;
    private final String imsi;
    private final String oaid;
    private final String visitorId;
    private final String deviceAgent;

    public AntiCallback(String imei, String imsi, String oaid, String visitorId, String deviceAgent) {
        this.imei = imei;
        this.imsi = imsi;
        this.oaid = oaid;
        this.visitorId = visitorId;
        this.deviceAgent = deviceAgent;
    }

    public String getImei() {
        return imei;
    }

    public String getImsi() {
        return imsi;
    }

    public String getOaid() {
        return oaid;
    }

    /** The device number is the visitor id. */
    public String getDeviceNo() {
        // null becomes "" here, while getImei, getImsi and getOaid return null as given.
        return visitorId == null ? "" : visitorId;
    }

    public String getUa() {
        return deviceAgent == null ? "" : deviceAgent;
    }

    /**
     * The id a device is known by without an account: the visitor id, else the OAID, else the
     * IMEI hash, else "".
     */
    public String getUnionId() {
        // Example: a visitor id of "" and an OAID of "x" give "x"; with both null the IMEI is
        // returned, or "" when it is null too.
        if (!TextUtils.isEmpty(visitorId)) {
            return visitorId;
        }
        if (!TextUtils.isEmpty(oaid)) {
            return oaid;
        }
        return imei == null ? "" : imei;
    }
}
