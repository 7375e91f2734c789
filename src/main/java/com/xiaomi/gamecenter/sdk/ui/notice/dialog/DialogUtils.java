package com.xiaomi.gamecenter.sdk.ui.notice.dialog;

import com.xiaomi.gamecenter.sdk.protocol.result.NoticeConfig;

public class DialogUtils {
    public static final int TYPE_TEXT = 0;
    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_SCHEME = 2;

    private DialogUtils() {
    }

    /**
     * @return 0 text, 1 image, 2 scheme, -1 for a null config or any other type
     */
    public static int getNoticeType(NoticeConfig config) {
        if (null == config || null == config.getNoticeType()) {
            return -1;
        }
        String type = config.getNoticeType();
        if (NoticeConfig.TYPE_TEXT.equalsIgnoreCase(type)) {
            return TYPE_TEXT;
        } else if (NoticeConfig.TYPE_IMAGE.equalsIgnoreCase(type)) {
            return TYPE_IMAGE;
        } else if (NoticeConfig.TYPE_SCHEME.equalsIgnoreCase(type)) {
            return TYPE_SCHEME;
        }
        return -1;
    }
}
