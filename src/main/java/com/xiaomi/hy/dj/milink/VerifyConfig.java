/*
 * Plain static fields with no locking; HyDjActivity reads uid, session and openId from here.
 */
package com.xiaomi.hy.dj.milink;

/**
 * 当前登录用户的标识，由 SessionFetcher 在取得 session 后写入，实名认证和悬浮窗读取。
 */
public class VerifyConfig {
    public static String uid;
    public static String session;
    public static String openId;
    public static String account;
}
