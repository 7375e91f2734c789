/*
 * Holds one user's session ids and a three-state adult flag, where null means the real-name check
 * has not answered yet.
 */
package com.xiaomi.gamecenter.sdk.anti.model;

/**
 * The signed-in user the anti-addiction rules apply to. Whether the user is an adult is unknown
 * until {@link #setAdult(boolean)}; only a verified adult plays without limits.
 */
public class AntiCheatEvent {
    private final String fuid;
    private final String openId;
    private final String openSession;
    /**
     * Holds null, true or false; every predicate below reads only this field, so exactly one of
     * isVisitor, isMinor and isUnlimited holds at any time.
     */
    private Boolean adult;

    public AntiCheatEvent(String uid, String openId, String session) {
        this.fuid = uid;
        this.openId = openId;
        this.openSession = session;
    }

    public String getFuid() {
        return fuid;
    }

    public String getOpenId() {
        return openId;
    }

    public String getOpenSession() {
        return openSession;
    }

    /**
     * Can be called again, and the last value wins; e.g. false then true turns a minor into an
     * unlimited user.
     */
    public void setAdult(boolean adult) {
        this.adult = adult;
    }

    /** True once the real-name status is known. */
    public boolean isVerified() {
        return adult != null;
    }

    /** A verified user who is not an adult. */
    public boolean isMinor() {
        return adult != null && !adult;
    }

    /** A user whose real name is not verified. */
    public boolean isVisitor() {
        return !isVerified();
    }

    /** A verified adult: no reporting and no limits. */
    public boolean isUnlimited() {
        return adult != null && adult;
    }
}
