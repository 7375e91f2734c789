/*
 * Plain holder of three credential strings; openId can be set but has no getter and appears only
 * in toString.
 */
package com.xiaomi.hy.dj.model;

/**
 * TokenManager 从本地 token 文件读出的登录凭据。
 */
public class ServiceToken {
    private String fuid;
    private String openId;
    private String session;

    public String getFuid() {
        return fuid;
    }

    public void setFuid(String fuid) {
        this.fuid = fuid;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getSession() {
        return session;
    }

    public void setSession(String session) {
        this.session = session;
    }

    /**
     * For example, a 32-char session prints as "<32 chars>", while fuid and openId print in full.
     */
    @Override
    public String toString() {
        // session 只显示长度，避免写进日志
        return "ServiceToken{fuid=" + fuid + ", openId=" + openId + ", session="
                + (session == null ? "null" : "<" + session.length() + " chars>") + "}";
    }
}
