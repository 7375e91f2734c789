/*
 * Global switches read by the logging and network code.
 */
package com.xiaomi.hy.dj.config;

import com.xiaomi.hy.dj.BuildConfig;

/**
 * SDK 运行开关：日志输出、milink 测试通道、调试（测试环境）页面。
 */
public class SDKConfig {

    /**
     * true 时 milink 走 TEST 通道，实名页面也走测试地址
     */
    public static boolean isMilinkTest = false;

    /**
     * volatile so a change made through setPrintlog is seen by logging on other threads; it starts
     * as the build's DEBUG flag.
     */
    private static volatile boolean printlog = BuildConfig.DEBUG;

    /**
     * 调试环境：debug 构建或使用 milink 测试通道时为 true
     */
    public static boolean isDebug() {
        // True if either condition holds, e.g. a release build with isMilinkTest set.
        return BuildConfig.DEBUG || isMilinkTest;
    }

    public static boolean isPrintlog() {
        return printlog;
    }

    public static void setPrintlog(boolean print) {
        printlog = print;
    }

    public static String configToString() {
        return "SDKConfig{debug=" + isDebug() + ", printlog=" + printlog + ", isMilinkTest=" + isMilinkTest
                + ", version=" + BuildConfig.VERSION_NAME + "}";
    }
}
