package com.xiaomi.gamecenter.sdk.ui.mifloat.message;

import android.text.TextUtils;

import cn.com.wali.basetool.utils.Base64;

import org.json.JSONObject;

/**
 * A message broadcast to the jar ({@code AntiStateNotifier.sendBroadcastToJar}): Base64 of
 * {"marqueeMsg": {"id", "notice" (Base64 text), "url", "hideIcon"[, "time"]}}.
 */
public class MiMsgEntity {

    public static final String KEY_MARQUEE_MSG = "marqueeMsg";

    private MarqueeMsg marqueeMsg;

    /**
     * Decodes the broadcast message; null when it is empty or not the Base64 JSON above.
     */
    public static MiMsgEntity fromBroadcast(String message) {
        if (TextUtils.isEmpty(message)) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(new String(Base64.decode(message)));
            MiMsgEntity entity = new MiMsgEntity();
            JSONObject marquee = json.optJSONObject(KEY_MARQUEE_MSG);
            if (marquee != null) {
                entity.marqueeMsg = MarqueeMsg.fromJson(marquee);
            }
            return entity;
        } catch (Exception e) {
            return null;
        }
    }

    public MarqueeMsg getMarqueeMsg() {
        return marqueeMsg;
    }

    public static class MarqueeMsg {
        private String id;
        private String notice;
        private String url;
        private boolean hideIcon;
        /**
         * Seconds to show; 0 keeps the marquee until it is closed or hidden.
         */
        private int time;

        public MarqueeMsg(String id, String notice, String url, boolean hideIcon, int time) {
            this.id = id;
            this.notice = notice;
            this.url = url;
            this.hideIcon = hideIcon;
            this.time = time;
        }

        /**
         * The notice arrives as Base64 of its bytes (default charset, as the sender encodes it)
         * and is kept decoded; text that is not Base64 is kept as is.
         */
        public static MarqueeMsg fromJson(JSONObject json) {
            String notice = json.optString("notice", "");
            try {
                notice = new String(Base64.decode(notice));
            } catch (IllegalArgumentException e) {
                // plain text
            }
            return new MarqueeMsg(json.optString("id"), notice, json.optString("url", null),
                    json.optBoolean("hideIcon", false), json.optInt("time", 0));
        }

        public String getId() {
            return id;
        }

        public String getNotice() {
            return notice;
        }

        public String getUrl() {
            return url;
        }

        public boolean isHideIcon() {
            return hideIcon;
        }

        public int getTime() {
            return time;
        }
    }
}
