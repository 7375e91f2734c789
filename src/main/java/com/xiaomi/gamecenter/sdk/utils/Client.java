/*
 * Collects device and environment values into public static fields, which other code reads once
 * init has run. Each init call recomputes every field: the encoded device agent from MiUtils, the
 * MIUI flag from OSUtils, IMEI and IMSI only when READ_PHONE_STATE is granted, the SHA-1 of the
 * IMEI, and the OAID through reflection. The hashing helpers are public for other callers too.
 */
package com.xiaomi.gamecenter.sdk.utils;

import android.Manifest;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.xiaomi.hy.dj.logging.SdkLogger;

import java.net.URLEncoder;
import java.security.MessageDigest;

/**
 * Device ids and environment of the client, read by {@link #init(Context)}. Ids that cannot be
 * read (no permission, no SIM, newer Android) stay "".
 */
public class Client {
    private static final String TAG = "MiDJSdk.Client";
    /** Manifest meta-data naming the game's distribution channel. */
    private static final String CHANNEL_KEY = "channel";

    /** URL-encoded device agent, ready for a query string. */
    public static String UA = "";
    public static String IMEI = "";
    public static String IMEI_SHA1 = "";
    public static String IMSI = "";
    public static String OAID = "";
    public static boolean IS_MIUI = false;

    public static synchronized void init(Context context) {
        // The application context outlives any activity passed in; the passed context is used only
        // when no application context is returned.
        Context ctx = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        try {
            UA = URLEncoder.encode(MiUtils.get_device_agent_(), "UTF-8");
        } catch (Exception e) {
            UA = "";
        }
        IS_MIUI = OSUtils.getRomType() == OSUtils.ROM.MIUI;
        // These are reset before the permission check, so a later init without the permission does
        // not keep ids from an earlier run.
        IMEI = "";
        IMSI = "";
        if (PermissionUtils.hasPermission(ctx, Manifest.permission.READ_PHONE_STATE)) {
            try {
                TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
                if (tm != null) {
                    // getImei exists from Android O on; older releases only have getDeviceId.
                    String imei = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? tm.getImei() : tm.getDeviceId();
                    IMEI = imei == null ? "" : imei;
                    String imsi = tm.getSubscriberId();
                    IMSI = imsi == null ? "" : imsi;
                }
            } catch (Exception e) {
                // Android 10+ gives the ids to privileged apps only.
                SdkLogger.warn(TAG, "device ids unreadable: " + e);
            }
        }
        // Only a real IMEI is hashed, so IMEI_SHA1 is empty exactly when IMEI is.
        IMEI_SHA1 = TextUtils.isEmpty(IMEI) ? "" : hashHex("SHA-1", IMEI);
        OAID = readOaid(ctx);
    }

    /** The MIUI id provider's OAID, "" elsewhere. */
    private static String readOaid(Context context) {
        try {
            // Reflection keeps the class optional: on ROMs without it, any Throwable, including a
            // missing class or method, gives an empty OAID.
            Class<?> c = Class.forName("com.android.id.impl.IdProviderImpl");
            Object oaid = c.getMethod("getOAID", Context.class).invoke(c.newInstance(), context);
            return oaid == null ? "" : oaid.toString();
        } catch (Throwable e) {
            return "";
        }
    }

    /**
     * @return the channel in the manifest meta-data "channel", or "default"
     */
    public static String getChannel(Context context) {
        String channel = DUtils.getProperty(context, CHANNEL_KEY, null);
        return TextUtils.isEmpty(channel) ? "default" : channel;
    }

    public static boolean isJoyUI() {
        return OSUtils.getRomType() == OSUtils.ROM.JOYUI;
    }

    /**
     * @return the lower-case hex digest of the UTF-8 text, "" when the algorithm is missing
     */
    public static String hashHex(String algorithm, String text) {
        try {
            return toHex(MessageDigest.getInstance(algorithm).digest(text.getBytes("UTF-8")));
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * @return the bytes as lower-case hex, two digits each
     */
    public static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Masking with 0xff turns the signed byte into 0..255, so -1 prints as ff and not as a
            // negative number; %02x pads, so 10 prints as 0a.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
