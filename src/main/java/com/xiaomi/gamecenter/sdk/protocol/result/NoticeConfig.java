package com.xiaomi.gamecenter.sdk.protocol.result;

import org.json.JSONObject;

/**
 * One init notice as the server sends it (see notice/init).
 */
public class NoticeConfig {
    public static final String TYPE_TEXT = "TEXT";
    public static final String TYPE_IMAGE = "IMAGE";
    public static final String TYPE_SCHEME = "SCHEME";

    private String noticeId;
    private String noticeType;
    private String title;
    private String content;
    private String imageUrl;
    private String jumpUrl;
    private String backupUrl;

    /**
     * @return null for a null object
     */
    public static NoticeConfig fromJson(JSONObject json) {
        if (null == json) {
            return null;
        }
        NoticeConfig config = new NoticeConfig();
        config.noticeId = str(json, "noticeId");
        config.noticeType = str(json, "noticeType");
        config.title = str(json, "title");
        config.content = str(json, "content");
        config.imageUrl = str(json, "imageUrl");
        config.jumpUrl = str(json, "jumpUrl");
        config.backupUrl = str(json, "backupUrl");
        return config;
    }

    /** A missing key or a JSON null gives "". */
    private static String str(JSONObject json, String key) {
        return json.isNull(key) ? "" : json.optString(key, "");
    }

    public String getNoticeId() {
        return noticeId;
    }

    public String getNoticeType() {
        return noticeType;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }

    public String getBackupUrl() {
        return backupUrl;
    }

    @Override
    public String toString() {
        return "NoticeConfig{id=" + noticeId + ", type=" + noticeType + ", title=" + title + "}";
    }
}
