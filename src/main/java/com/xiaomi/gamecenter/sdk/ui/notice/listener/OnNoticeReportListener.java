package com.xiaomi.gamecenter.sdk.ui.notice.listener;

import com.xiaomi.gamecenter.sdk.protocol.result.NoticeConfig;

/**
 * What a notice dialog tells its host, so it can report the user's actions.
 */
public interface OnNoticeReportListener {
    void onShow(NoticeConfig config);

    /** The notice (its image or text) was tapped and its jump url opened. */
    void onClick(NoticeConfig config);

    /** Closed with the close button; rememberChoice = "do not remind again" was checked. */
    void onClose(NoticeConfig config, boolean rememberChoice);

    /** Closed with the back key. */
    void onBack(NoticeConfig config, boolean rememberChoice);

    /** The jump url could not be opened and the backup url was used instead. */
    void onBackupClick(NoticeConfig config);
}
