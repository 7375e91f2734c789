package com.xiaomi.gamecenter.sdk.anti.core;

/**
 * Decides which foreground packages the anti-addiction rules skip.
 */
public interface AccessPolicy {
    /**
     * @return true when the package is exempt: no reporting and no foreground callback
     */
    boolean isExempt(String packageName);
}
