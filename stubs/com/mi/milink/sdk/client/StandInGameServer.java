/* Stand-in for the game server behind the MiLink channel: answers every SDK request in-process, computed from the request (stubs/, not a real server). */
package com.mi.milink.sdk.client;

import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.mi.milink.sdk.aidl.PacketData;
import com.xiaomi.gamecenter.sdk.anti.core.proto.AntiAddiction;
import com.xiaomi.hy.dj.pb.HttpTransfer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The game server the SDK talks to, as {@link MiLinkChannelClient} reaches it. "migc.dj.*" packets carry an
 * HttpTransfer.RequestInfo and are answered by url path with a ResponseInfo (code 200, JSON body);
 * "migc.anti.addiction.timereport" carries a TimeReportReq and is answered with a TimeReportRsp.
 * Settings are system properties read on every request:
 * hydj.stub.session (ok|8003|8004|none), hydj.stub.verify (adult|minor|unverified|none),
 * hydj.stub.notice (none|text|image|scheme), hydj.stub.quotaMinutes (90), hydj.stub.playedMinutes (0),
 * hydj.stub.curfew ("22:00-08:00" or "off"), hydj.stub.age (12, a minor payer's age). "none" means no answer at all.
 */
public final class StandInGameServer {
    public static final String TIME_REPORT = "migc.anti.addiction.timereport";
    private static final String HOST = "https://hysdk.game.xiaomi.com";
    private static final long MINUTE = 60 * 1000L;
    private static final Map<String, List<Map<String, String>>> received = new HashMap<>();
    /** Played ms per "fuid|packageName|day". */
    private static final Map<String, Long> played = new HashMap<>();
    /** Paid fen per "uid|year-month", of orders answered paid. */
    private static final Map<String, Long> paidInMonth = new HashMap<>();
    private static boolean paid;

    private StandInGameServer() {
    }

    /** Makes pay orders answer paid (true) or unpaid (false, the default). */
    public static synchronized void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    /** Forgets played times and received requests and makes orders unpaid again. */
    public static synchronized void reset() {
        received.clear();
        played.clear();
        paidInMonth.clear();
        paid = false;
    }

    /** The params of every request received for the command, oldest first (a copy). */
    public static synchronized List<Map<String, String>> received(String command) {
        List<Map<String, String>> list = received.get(command);
        return list == null ? new ArrayList<Map<String, String>>() : new ArrayList<>(list);
    }

    /** Answers one packet; null when there is no answer (unknown command, bad bytes, a "none" setting). */
    public static synchronized PacketData handle(PacketData request) {
        String command = request.getCommand();
        try {
            byte[] answer;
            if (TIME_REPORT.equals(command)) {
                answer = timeReport(AntiAddiction.TimeReportReq.parseFrom(request.getData())).toByteArray();
            } else if (command != null && command.startsWith("migc.dj.")) {
                String body = http(command, HttpTransfer.RequestInfo.parseFrom(request.getData()));
                if (body == null) {
                    return null;
                }
                answer = HttpTransfer.ResponseInfo.newBuilder().setCode(200)
                        .setBody(ByteString.copyFromUtf8(body)).build().toByteArray();
            } else {
                return null;
            }
            PacketData response = new PacketData();
            response.setCommand(command);
            response.setData(answer);
            return response;
        } catch (InvalidProtocolBufferException | JSONException | NumberFormatException e) {
            return null;
        }
    }

    private static AntiAddiction.TimeReportRsp timeReport(AntiAddiction.TimeReportReq req) {
        Map<String, String> fields = new LinkedHashMap<>();
        fields.put("fuid", String.valueOf(req.getFuid()));
        fields.put("packageName", req.getPackageName());
        fields.put("openId", req.getOpenId());
        fields.put("openSession", req.getOpenSession());
        fields.put("visitor", String.valueOf(req.getVisitor()));
        fields.put("serverTimeStamp", String.valueOf(req.getServerTimeStamp()));
        fields.put("clientTimeStamp", String.valueOf(req.getClientTimeStamp()));
        fields.put("deltaTime", String.valueOf(req.getDeltaTime()));
        fields.put("sdkVersion", req.getSdkVersion());
        record(TIME_REPORT, fields);

        long now = System.currentTimeMillis();
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(now);
        long sinceMidnight = ((cal.get(Calendar.HOUR_OF_DAY) * 60L + cal.get(Calendar.MINUTE)) * 60
                + cal.get(Calendar.SECOND)) * 1000 + cal.get(Calendar.MILLISECOND);
        long midnight = now - sinceMidnight;
        String key = req.getFuid() + "|" + req.getPackageName() + "|" + cal.get(Calendar.YEAR) + "-"
                + cal.get(Calendar.DAY_OF_YEAR);
        Long before = played.get(key);
        long total = before != null ? before : minutes("hydj.stub.playedMinutes", 0);
        // Time since the server stamp the client sent back (counted from midnight at most), plus offline time.
        if (req.getServerTimeStamp() > 0) {
            total += Math.max(0, req.getClientTimeStamp() - Math.max(req.getServerTimeStamp(), midnight));
        }
        total += Math.max(0, req.getDeltaTime());
        played.put(key, total);

        long quota = minutes("hydj.stub.quotaMinutes", 90);
        long left = quota - total;
        int day = cal.get(Calendar.DAY_OF_WEEK);
        int limitType = 0;
        long[] curfew = curfew();
        if (curfew != null && inWindow(sinceMidnight, curfew[0], curfew[1])) {
            limitType = 4;
        } else if (left <= 0) {
            limitType = req.getVisitor() == 1 ? 1 : (day == Calendar.SATURDAY || day == Calendar.SUNDAY) ? 3 : 2;
        }
        return AntiAddiction.TimeReportRsp.newBuilder().setRetCode(limitType == 0 ? 200 : 6001)
                .setLimitType(limitType).setLeftMillis(Math.max(0, left)).setTotalMillis(quota)
                .setServerTimeStamp(now).build();
    }

    /** The JSON body for a "migc.dj.*" request, dispatched by url path; null for no answer. */
    private static String http(String command, HttpTransfer.RequestInfo info) throws JSONException {
        String url = info.getUrl();
        Map<String, String> params = new LinkedHashMap<>();
        int q = url.indexOf('?');
        if (q >= 0) {
            for (String pair : url.substring(q + 1).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
                }
            }
            url = url.substring(0, q);
        }
        for (HttpTransfer.NameValuePair pair : info.getParamsList()) {
            params.put(pair.getName(), pair.getValue());
        }
        record(command, params);
        int scheme = url.indexOf("://");
        int slash = url.indexOf('/', scheme < 0 ? 0 : scheme + 3);
        String path = slash < 0 ? "/" : url.substring(slash);

        JSONObject out = new JSONObject().put("retCode", 200);
        String appid = value(params, "appid");
        if ("/anti/init".equals(path)) {
            long quota = minutes("hydj.stub.quotaMinutes", 90);
            long[] curfew = curfew();
            out.put("antiEnabled", true).put("disableAnti", false)
                    .put("dailyLimitMillis", quota).put("holidayLimitMillis", 2 * quota)
                    .put("curfewStartMillis", curfew == null ? 0 : curfew[0])
                    .put("curfewEndMillis", curfew == null ? 0 : curfew[1]);
        } else if ("/visitor/session".equals(path)) {
            String mode = System.getProperty("hydj.stub.session", "ok");
            String visitorId = value(params, "visitorId");
            String seed = visitorId + "|" + appid;
            if ("none".equals(mode)) {
                return null;
            } else if ("8003".equals(mode) || "8004".equals(mode)) {
                out.put("retCode", Integer.parseInt(mode)).put("visitorId", visitorId)
                        .put("token", hex("token|" + seed));
            } else {
                byte[] digest = digest("SHA-1", "uid|" + seed);
                long uid = 0;
                for (int i = 0; i < 8; i++) {
                    uid = (uid << 8) | (digest[i] & 0xff);
                }
                out.put("uid", String.valueOf(1000000000L + (uid & Long.MAX_VALUE) % 9000000000L))
                        .put("session", hex("session|" + seed)).put("openId", hex("openId|" + seed))
                        .put("token", hex("token|" + seed)).put("errorDesc", "");
            }
        } else if ("/realname/status".equals(path)) {
            String mode = System.getProperty("hydj.stub.verify", "adult");
            out = new JSONObject();
            if ("none".equals(mode)) {
                return null;
            } else if ("minor".equals(mode)) {
                out.put("errorCode", 407).put("isAdult", false);
            } else if ("unverified".equals(mode)) {
                out.put("errorCode", 404).put("confId", 1).put("pid", value(params, "packageName"))
                        .put("bgUrl", HOST + "/realname/bg.png").put("extention", "");
            } else {
                out.put("errorCode", 200).put("isAdult", true);
            }
        } else if ("/notice/init".equals(path)) {
            String type = System.getProperty("hydj.stub.notice", "none");
            JSONArray notices = new JSONArray();
            if (!"none".equals(type)) {
                String id = hex("notice|" + appid + "|" + type).substring(0, 12);
                JSONObject n = new JSONObject().put("noticeId", id).put("noticeType", type.toUpperCase())
                        .put("title", "公告 " + id).put("content", "给 " + value(params, "packageName") + " 的" + type + "公告");
                if ("image".equals(type)) {
                    n.put("imageUrl", HOST + "/notice/" + id + ".png");
                } else if ("scheme".equals(type)) {
                    n.put("jumpUrl", "migamecenter://openurl/" + HOST + "/notice/" + id)
                            .put("backupUrl", HOST + "/notice/" + id);
                }
                notices.put(n);
            }
            out.put("notices", notices);
        } else if ("/pay/order".equals(path)) {
            out.put("orderId", hex("order|" + appid + "|" + value(params, "callId") + "|"
                    + value(params, "cpOrderId")).substring(0, 20));
            // A minor payer (hydj.stub.verify=minor) is refused under 8, or over 50 yuan an order or 200 a month.
            boolean minor = "minor".equals(System.getProperty("hydj.stub.verify", "adult"));
            long amount = Long.parseLong(value(params, "amount"));
            Calendar cal = Calendar.getInstance();
            String month = value(params, "uid") + "|" + cal.get(Calendar.YEAR) + "-" + cal.get(Calendar.MONTH);
            long paidBefore = paidInMonth.containsKey(month) ? paidInMonth.get(month) : 0;
            if (minor && Integer.getInteger("hydj.stub.age", 12) < 8) {
                out.put("retCode", 4005).put("age", 1).put("errMsg", "未满8周岁的用户不能充值");
            } else if (minor && (amount > 5000 || paidBefore + amount > 20000)) {
                out.put("retCode", 4005).put("age", 2)
                        .put("errMsg", amount > 5000 ? "未成年人单次充值不能超过50元" : "未成年人每月充值不能超过200元")
                        .put("errMsgExpand", String.format("本月已充值%.2f元，限额200元", paidBefore / 100.0))
                        .put("usedPercent", (int) (paidBefore * 100 / 20000));
            } else if (!paid) {
                out.put("retCode", 4002).put("errMsg", "订单未支付");
            } else {
                paidInMonth.put(month, paidBefore + amount);
            }
        } else if (path.startsWith("/contentapi/page/json/data/")) {
            String apk = "https://app.migc.xiaomi.com/download/migameservice_" + path.substring(27) + ".apk";
            out = new JSONObject().put("downloadUrl", apk).put("md5", hex("MD5", apk));
        } else if (!"/report/data".equals(path) && !"/report/debug".equals(path)) {
            out.put("retCode", 404).put("errMsg", "unknown path " + path);
        }
        return out.toString();
    }

    private static void record(String command, Map<String, String> params) {
        List<Map<String, String>> list = received.get(command);
        if (list == null) {
            list = new ArrayList<>();
            received.put(command, list);
        }
        list.add(params);
    }

    /** hydj.stub.curfew as {start, end} ms since midnight, or null when "off" or unreadable. */
    private static long[] curfew() {
        String[] parts = System.getProperty("hydj.stub.curfew", "22:00-08:00").split("-");
        try {
            return new long[] {clock(parts[0]), clock(parts[1])};
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static long clock(String hhmm) {
        String[] hm = hhmm.trim().split(":");
        return (Long.parseLong(hm[0]) * 60 + Long.parseLong(hm[1])) * MINUTE;
    }

    private static boolean inWindow(long t, long start, long end) {
        return start > end ? t >= start || t < end : t >= start && t < end;
    }

    private static long minutes(String name, long def) {
        try {
            return Long.parseLong(System.getProperty(name, String.valueOf(def)).trim()) * MINUTE;
        } catch (NumberFormatException e) {
            return def * MINUTE;
        }
    }

    private static String value(Map<String, String> params, String name) {
        String v = params.get(name);
        return v == null ? "" : v;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    private static byte[] digest(String algorithm, String text) {
        try {
            return MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(String text) {
        return hex("SHA-1", text);
    }

    private static String hex(String algorithm, String text) {
        StringBuilder sb = new StringBuilder();
        for (byte b : digest(algorithm, text)) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
