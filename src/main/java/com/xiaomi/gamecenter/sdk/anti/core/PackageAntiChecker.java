/*
 * Decides for each package whether anti-addiction handling is skipped. It uses global flags,
 * MiAntiManager's whitelist, the package's system flag, and the user state MiAntiManager holds.
 */
package com.xiaomi.gamecenter.sdk.anti.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import cn.com.wali.basetool.log.Logger;

import com.xiaomi.gamecenter.sdk.anti.AntiConfig;
import com.xiaomi.gamecenter.sdk.anti.model.AntiCheatEvent;
import com.xiaomi.hy.dj.ExtraConfig;

public class PackageAntiChecker implements AccessPolicy {
    private PackageManager packageManager;
    private Context appContext;

    public PackageAntiChecker(Context context) {
        this.appContext = context;
        packageManager = context.getPackageManager();
    }

    // 返回 true 表示不对该包进行防沉迷处理
    @Override
    public boolean isExempt(String packageName) {
        // Checks run in order and the first match wins: Milink off, whitelisted or a system app
        // means exempt. Otherwise the package is tracked only when AntiConfig is enabled and
        // isAntiRequired holds, and every other path returns true.
        if (!ExtraConfig.isMilink()) {
            return true;
        }
        if (MiAntiManager.getInstance().isWhitelisted(packageName)) {
            return true;
        }
        if (isSystemApp(packageName)) {
            Logger.debug("MiAntiSDK", "system app, intercept");
            return true;
        }
        if (AntiConfig.enabled) {
            if (isAntiRequired(packageName)) {
                Logger.debug("MiAntiSDK", packageName + " anti enabled");
                return false;
            } else {
                Logger.debug("MiAntiSDK", packageName + " user is adult");
            }
        } else {
            Logger.debug("MiAntiSDK", packageName + " anti not enabled");
        }
        return true;
    }

    protected boolean isSystemApp(String packageName) {

        if (appContext == null) {
            throw new IllegalStateException("should call MiAntiSDK.init first");
        }

        // A package unknown to PackageManager counts as not a system app.
        try {
            ApplicationInfo appInfo = packageManager.getApplicationInfo(packageName, 0);
            if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0) {
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return false;
    }

    protected boolean isAntiRequired(String packageName) {
        // Like MiAntiManager.isReportRequired, except that an empty fuid also gives false. E.g. an
        // unverified user with an empty fuid gives false, and the same user with a fuid gives
        // true.
        AntiCheatEvent event = MiAntiManager.getInstance().getStateInfo();
        if (event != null) {
            if (TextUtils.isEmpty(event.getFuid())) {
                return false;
            }
            if (!event.isVerified() || event.isMinor()) {
                return true;
            }
        }
        return false;
    }
}
