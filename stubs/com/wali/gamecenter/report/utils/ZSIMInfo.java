/* Stand-in for the game-center report library's SIM info helper (stubs/, not the real library). */
package com.wali.gamecenter.report.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

public class ZSIMInfo {
    /** The subscriber id (IMSI), or "" when there is none or it may not be read. */
    public static String getIMSI(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imsi = tm == null ? null : tm.getSubscriberId();
            return imsi == null ? "" : imsi;
        } catch (Exception e) {
            return "";
        }
    }
}
