/* Stand-in for the basetool Base64 helper: single-line Base64 over android.util.Base64 (stubs/, not the real library). */
package cn.com.wali.basetool.utils;

public class Base64 {
    public static String encode(byte[] data) {
        return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
    }

    /** Accepts wrapped or single-line input; throws IllegalArgumentException for bad Base64. */
    public static byte[] decode(String text) {
        return android.util.Base64.decode(text, android.util.Base64.DEFAULT);
    }
}
