/*
 * Named string keys for the verification flows; each value is the constant's name in lower camel
 * case, so code can compare against these constants instead of repeating literals.
 */
package com.xiaomi.hy.dj.verifyid;

public class VerifyIdKeys {
    public static final String SLOGIN = "slogin";
    public static final String SPAY = "spay";
    public static final String PAY_LIMIT = "payLimit";
    public static final String SPAY_FINISH = "spayFinish";
    public static final String MY_INFO = "myInfo";
    public static final String MARQUEE_NOTICE = "marqueeNotice";
    public static final String SYNC = "sync";
    public static final String VISITOR_REAL_NAME = "visitorRealName";
    public static final String VISITOR_NO_TIME_LEFT = "visitorNoTimeLeft";
    public static final String VISITOR_PAY_LIMIT = "visitorPayLimit";
    public static final String CP = "cp";
}
