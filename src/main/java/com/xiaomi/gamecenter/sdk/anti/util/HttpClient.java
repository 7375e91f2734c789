/*
 * Sends GET requests through MiLinkManager, first turning a query string into an ordered map.
 * Every failure (no answer, a code other than 200, or any exception) becomes an empty string.
 */
package com.xiaomi.gamecenter.sdk.anti.util;

import android.text.TextUtils;

import com.xiaomi.hy.dj.logging.SdkLogger;
import com.xiaomi.hy.dj.milink.MiLinkManager;
import com.xiaomi.hy.dj.pb.HttpTransfer;

import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * GET requests over the MiLink channel. Not for the main thread.
 */
public class HttpClient {
    private static final String TAG = "MiDJSdk.HttpClient";

    /**
     * @param params query parameters as "a=1&amp;b=2" (may be empty)
     * @return the answer body, or "" with no answer, a non-200 code or an error
     */
    public static String request(String url, String params) {
        try {
            HttpTransfer.ResponseInfo info = MiLinkManager.getInstance().sendGet(url, null, parseParams(params));
            // Any code but 200 counts as failure, so a 204 or 3xx answer also yields "".
            if (info == null || info.getCode() != 200) {
                SdkLogger.warn(TAG, "no answer from " + url + (info == null ? "" : ", code " + info.getCode()));
                return "";
            }
            // The body is decoded as UTF-8.
            return info.getBody().toStringUtf8();
        } catch (Exception e) {
            SdkLogger.error(TAG, "request " + url, e);
            return "";
        }
    }

    /**
     * Example: "a=1&&b&c=x%3Dy=z" gives a to "1", b to "" and c to "x=y=z". Empty pairs are
     * skipped, "+" decodes to a space, and a repeated name keeps its first position but takes the
     * last value. A malformed % escape throws, and request turns that into "".
     */
    private static Map<String, String> parseParams(String params) throws Exception {
        Map<String, String> map = new LinkedHashMap<String, String>();
        if (TextUtils.isEmpty(params)) {
            return map;
        }
        for (String pair : params.split("&")) {
            if (pair.length() == 0) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return map;
    }
}
