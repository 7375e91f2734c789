/*
 * Caches, once per init call, the app identity and device ids that the statistics use. Raw ids
 * from Client are copied with null turned into "", and the IMEI is kept only as MD5 and SHA-1 hex
 * digests. The getters return whatever the last init stored, or the "" defaults before any init.
 */
package com.xiaomi.gamecenter.sdk;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.gamecenter.sdk.utils.Client;
import com.xiaomi.gamecenter.sdk.utils.VisitorID;
import com.xiaomi.hy.dj.logging.SdkLogger;

/**
 * Device and app info for the statistics, taken from {@link Client} at {@link #init}. Ids that
 * Client could not read are "".
 */
public class GeneralStatInfo {
    private static final String TAG = "MiDJSdk.GeneralStatInfo";

    private static String appId = "";
    private static int sdkType;
    private static String sdkVersion = "";
    private static String imsi = "";
    private static String imeiMd5 = "";
    private static String imeiSha1 = "";
    private static String oaid = "";
    private static long fuid;

    /**
     * synchronized so that two init calls don't interleave their writes; the getters read without
     * the lock.
     */
    public static synchronized void init(Context context, String appid, int type, String ver) {
        appId = appid;
        sdkType = type;
        sdkVersion = ver;
        imsi = nonNull(Client.IMSI);
        oaid = nonNull(Client.OAID);
        // A null or empty IMEI skips hashing and leaves both digests as "".
        imeiMd5 = TextUtils.isEmpty(Client.IMEI) ? "" : Client.hashHex("MD5", Client.IMEI);
        imeiSha1 = TextUtils.isEmpty(Client.IMEI) ? "" : Client.hashHex("SHA-1", Client.IMEI);
        // Logs only whether an IMEI digest and an IMSI exist, never their values.
        SdkLogger.debug(TAG, "init appid " + appId + ", sdkType " + sdkType + ", ver " + sdkVersion
                + ", imei " + (imeiMd5.length() > 0) + ", imsi " + (imsi.length() > 0));
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }

    public static String getImsi() {
        return imsi;
    }

    /**
     * @return the OAID when the device has one, else the local visitor id
     */
    public static String getUnionId() {
        // The fallback is asked for again on every call while the OAID is empty.
        return TextUtils.isEmpty(oaid) ? VisitorID.getInstance().getID(true) : oaid;
    }

    public static String getImeiMd5() {
        return imeiMd5;
    }

    public static String getImeiSha1() {
        return imeiSha1;
    }

    /** The signed-in user's id, kept for the statistics. */
    public static void setFuid(long id) {
        fuid = id;
        SdkLogger.debug(TAG, "fuid " + fuid);
    }
}
