/*
 * Turns a url into a dotted command name using string work only.
 */
package com.xiaomi.hy.dj.milink;

/**
 * 由 url 得到 milink 通道命令字："migc.dj" + 路径（'/' 换成 '.'），不含 scheme、host 和参数。
 * 例：https://hysdk.game.xiaomi.com/visitor/session?x=1 -> migc.dj.visitor.session
 */
public class MiLinkCommands {
    private static final String PREFIX = "migc.dj";

    public static String fromUrl(String url) {
        if (url == null || url.isEmpty()) {
            return PREFIX;
        }
        String path = url;
        // The query and fragment are cut first, at whichever of '?' or '#' comes earlier.
        int cut = indexOfAny(path, '?', '#');
        if (cut >= 0) {
            path = path.substring(0, cut);
        }
        int scheme = path.indexOf("://");
        if (scheme >= 0) {
            int slash = path.indexOf('/', scheme + 3);
            path = slash >= 0 ? path.substring(slash) : "";
        }
        StringBuilder cmd = new StringBuilder(PREFIX);
        // Empty parts from leading, trailing or doubled slashes are skipped, so "/a//b/" gives
        // "migc.dj.a.b".
        for (String part : path.split("/")) {
            if (!part.isEmpty()) {
                cmd.append('.').append(part);
            }
        }
        return cmd.toString();
    }

    private static int indexOfAny(String s, char a, char b) {
        // Returns the smaller non-negative index, or -1 when neither char occurs; e.g. "p#f?q"
        // gives 1.
        int i = s.indexOf(a);
        int j = s.indexOf(b);
        if (i < 0) {
            return j;
        }
        return j < 0 ? i : Math.min(i, j);
    }
}
