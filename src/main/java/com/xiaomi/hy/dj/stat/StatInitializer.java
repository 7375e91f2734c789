/*
 * Called with the Application so debug reports carry a package name even when DebugSwitch.init
 * never ran.
 */
package com.xiaomi.hy.dj.stat;

import android.app.Application;

import com.xiaomi.hy.dj.config.SDKConfig;
import com.xiaomi.hy.dj.logging.SdkLogger;
import com.xiaomi.hy.dj.report.DebugSwitch;

/**
 * 统计初始化：确保调试打点持有应用上下文（HyDJ 构造的最后一步调用）。
 */
public class StatInitializer {
    private static final String TAG = "MiDJSdk.StatInitializer";

    public static void init(Application application) {
        // attach leaves any context set by DebugSwitch.init in place.
        DebugSwitch.getInstance().attach(application);
        SdkLogger.debug(TAG, "stat init: " + application.getPackageName() + ", " + SDKConfig.configToString());
    }
}
