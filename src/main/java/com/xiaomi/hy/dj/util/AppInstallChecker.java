/*
 * Reports whether the package named by ALIPAY_PACKAGE is installed.
 */
package com.xiaomi.hy.dj.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 检查支付宝客户端是否已安装（签约支付需要）。
 */
public class AppInstallChecker {

    private static final String ALIPAY_PACKAGE = "com.eg.android.AlipayGphone";

    public static boolean isInstalled(Context context) {
        try {
            // Flag 0 asks for no extra package data; only NameNotFoundException is turned into
            // false, and any other exception propagates.
            context.getPackageManager().getPackageInfo(ALIPAY_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
