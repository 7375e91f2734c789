/*
 * Mutable bean for the app id and key, plus a static service version code shared across the
 * process; the setters store values as given, without checks.
 */
package com.xiaomi.gamecenter.sdk.entry;

/**
 * The game's app id and key as given to {@code HyDJ.init}.
 */
public class MiAppInfo {
    /** Version code of the installed game service app, 0 when absent; cached by its readers. */
    public static int sServiceVerCode;

    private String appId;
    private String appKey;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }
}
