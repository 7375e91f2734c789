/*
 * Process-wide static switches read by the SDK; all default to true and keep their values for the
 * life of the class. The setters for verifyRealName, afterPayName and anonymousLogin are
 * package-private, so only code in com.xiaomi.hy.dj can change them. The other setters are public.
 */
package com.xiaomi.hy.dj;

/**
 * 控制 SDK 的接口：是否实名认证、是否支付后实名认证、是否匿名登录、是否显示支付前弹窗
 */
public class ExtraConfig {

    /**
     * 是否实名认证 true：进行实名认证 false：不进行实名认证
     */
    private static boolean verifyRealName = true;

    /**
     * 是否支付后实名认证 如果verifyRealName是true，并且只有在verifyRealName是true时候才生效，否则还是按照verifyRealName的状态来走 true：开启支付后实名认证 false：不开启支付后实名认证
     */
    private static boolean afterPayName = true;

    /**
     * 是否匿名登录
     */
    private static boolean anonymousLogin = true;

    /**
     * 是否下载支付宝官方支付控件
     */
    private static boolean showAlisignDialog = true;

    /**
     * 是否使用MiLink通道
     */
    private static boolean milink = true;

    /**
     * 是否支持数据报送
     */
    private static boolean dataReport = true;

    public static boolean isVerifyRealName() {
        return verifyRealName;
    }

    /**
     * Returns afterPayName on its own without consulting verifyRealName, so the dependency
     * described on the field is left to callers.
     */
    public static boolean afterPayVerifyName() {
        return afterPayName;
    }

    public static boolean isAnonymousLogin() {
        return anonymousLogin;
    }

    /**
     * Package-private, unlike setShowAlisignDialog and the other public setters below.
     */
    static void setVerifyRealName(boolean verify) {
        verifyRealName = verify;
    }

    static void setAfterPayName(boolean after) {
        afterPayName = after;
    }

    static void setAnonymousLogin(boolean anonymous) {
        anonymousLogin = anonymous;
    }

    public static boolean isShowAlisignDialog() {
        return showAlisignDialog;
    }

    public static void setShowAlisignDialog(boolean showAlisignDialog) {
        ExtraConfig.showAlisignDialog = showAlisignDialog;
    }

    public static boolean isMilink() {
        return milink;
    }

    public static void setMilink(boolean milink) {
        ExtraConfig.milink = milink;
    }

    public static boolean isDataReport() {
        return dataReport;
    }

    public static void setDataReport(boolean dataReport) {
        ExtraConfig.dataReport = dataReport;
    }
}
