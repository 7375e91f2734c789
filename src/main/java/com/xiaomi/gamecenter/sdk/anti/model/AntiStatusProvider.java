/*
 * Immutable record of one real-name check result for an app: its id, its package name, whether a
 * visitor must verify, and whether the SDK runs alone. It only stores and returns what the
 * constructor got, with no null checks.
 */
package com.xiaomi.gamecenter.sdk.anti.model;

/**
 * The app's anti-addiction status as the real-name check found it.
 */
public class AntiStatusProvider {
    private final String appId;
    private final String packageName;
    private final boolean forceRealName;
    private final boolean singleSdk;

    /**
     * @param forceRealName true when the user is a visitor who must verify the real name
     * @param singleSdk     true when this SDK runs alone (not inside the game service app)
     */
    public AntiStatusProvider(String appId, String packageName, boolean forceRealName, boolean singleSdk) {
        this.appId = appId;
        this.packageName = packageName;
        this.forceRealName = forceRealName;
        this.singleSdk = singleSdk;
    }

    public String getAppId() {
        return appId;
    }

    public String getPackageName() {
        return packageName;
    }

    public boolean isForceRealName() {
        return forceRealName;
    }

    public boolean isSingleSdk() {
        return singleSdk;
    }
}
