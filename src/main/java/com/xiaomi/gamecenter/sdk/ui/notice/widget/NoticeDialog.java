/*
 * Builds a notice dialog from a NoticeConfig and reports each user action to an
 * OnNoticeReportListener before dismissing. The constructor works out the notice type once through
 * DialogUtils, inflates the layout by resource name through ResourceUtil, and wires the taps: the
 * close view always, the image and text only for image or scheme notices. Close and back both read
 * the not-remind checkbox first, so the listener learns whether the notice was remembered. The
 * image starts as a placeholder and is replaced from a worker thread through a main-looper
 * handler.
 */
package com.xiaomi.gamecenter.sdk.ui.notice.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.xiaomi.gamecenter.sdk.notice.NoticeManager;
import com.xiaomi.gamecenter.sdk.protocol.result.NoticeConfig;
import com.xiaomi.gamecenter.sdk.ui.notice.dialog.DialogUtils;
import com.xiaomi.gamecenter.sdk.ui.notice.listener.OnNoticeReportListener;
import com.xiaomi.gamecenter.sdk.ui.notice.utils.ResourceUtil;
import com.xiaomi.gamecenter.sdk.ui.notice.utils.UrlUtils;
import com.xiaomi.hy.dj.logging.SdkLogger;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Shows one init notice: title and text, the image of an image notice, a close button and a
 * "不再提醒" (do not remind again) choice. Tapping an image or scheme notice opens its jump url
 * (its backup url when the jump url cannot be opened).
 */
public class NoticeDialog extends Dialog implements View.OnClickListener {
    private static final String TAG = "MiDJSdk.NoticeDialog";
    /**
     * Drawable resource name shown until the downloaded bitmap arrives, and kept if the download
     * fails.
     */
    private static final String PLACEHOLDER = "anti_addiction_milk";

    private final NoticeConfig config;
    private final OnNoticeReportListener listener;
    /**
     * Notice type from DialogUtils.getNoticeType, fixed for the dialog's life; it decides whether
     * the image shows and whether the image and text take taps.
     */
    private final int type;
    private final ImageView imageView;
    private final CheckBox notRemindBox;
    private final View closeView;

    public NoticeDialog(Context context, NoticeConfig config, OnNoticeReportListener listener) {
        super(context);
        this.config = config;
        this.listener = listener;
        this.type = DialogUtils.getNoticeType(config);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View root = View.inflate(context, ResourceUtil.getLayoutId(context, "mgsdk_notice_dialog"), null);
        setContentView(root);
        // Touches outside do not close the dialog, so every user dismissal passes through onClick
        // or onBackPressed and gets reported.
        setCanceledOnTouchOutside(false);
        TextView titleView = root.findViewById(ResourceUtil.getId(context, "mgsdk_notice_title"));
        TextView contentView = root.findViewById(ResourceUtil.getId(context, "mgsdk_notice_content"));
        imageView = root.findViewById(ResourceUtil.getId(context, "mgsdk_notice_image"));
        notRemindBox = root.findViewById(ResourceUtil.getId(context, "mgsdk_notice_not_remind"));
        closeView = root.findViewById(ResourceUtil.getId(context, "mgsdk_notice_close"));
        titleView.setText(config.getTitle());
        contentView.setText(config.getContent());
        closeView.setOnClickListener(this);
        // Image notices always show the image view; scheme notices show it only when they carry an
        // image url. Other types never touch the image view here.
        if (type == DialogUtils.TYPE_IMAGE || (type == DialogUtils.TYPE_SCHEME && !TextUtils.isEmpty(config.getImageUrl()))) {
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageResource(ResourceUtil.getDrawableId(context, PLACEHOLDER));
            loadImage(config.getImageUrl());
        }
        // Only image and scheme notices have a jump target, so only they get the taps that lead to
        // the url branch of onClick.
        if (type == DialogUtils.TYPE_IMAGE || type == DialogUtils.TYPE_SCHEME) {
            imageView.setOnClickListener(this);
            contentView.setOnClickListener(this);
        }
    }

    public NoticeConfig getConfig() {
        return config;
    }

    @Override
    public void show() {
        super.show();
        // The listener is told only when the dialog is actually showing after super.show().
        if (isShowing() && null != listener) {
            listener.onShow(config);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == closeView) {
            // The checkbox is read, and the id stored, before the listener runs, so the flag in
            // onClose matches what NoticeManager keeps.
            boolean remember = rememberIfChecked();
            if (null != listener) {
                listener.onClose(config, remember);
            }
            dismiss();
            return;
        }
        // A tap on the image or text of an image / scheme notice.
        if (null != listener) {
            listener.onClick(config);
        }
        // The backup url is tried only when the jump url could not be opened and a backup exists;
        // onBackupClick is reported whenever that second launch is attempted. The dialog is
        // dismissed in every case.
        if (!UrlUtils.launchActivity(getContext(), config.getJumpUrl(), null)
                && !TextUtils.isEmpty(config.getBackupUrl())) {
            UrlUtils.launchActivity(getContext(), config.getBackupUrl(), null);
            if (null != listener) {
                listener.onBackupClick(config);
            }
        }
        dismiss();
    }

    @Override
    public void onBackPressed() {
        boolean remember = rememberIfChecked();
        if (null != listener) {
            listener.onBack(config, remember);
        }
        dismiss();
    }

    private boolean rememberIfChecked() {
        boolean checked = notRemindBox.isChecked();
        if (checked) {
            NoticeManager.getInstance().rememberClosed(getContext(), config.getNoticeId());
        }
        return checked;
    }

    /**
     * Fetches the image on a worker thread; the placeholder stays when it cannot be loaded.
     */
    private void loadImage(final String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // The handler is bound to the main looper because the bitmap has to be set on the UI
        // thread, while the download runs elsewhere.
        final Handler handler = new Handler(Looper.getMainLooper());
        Thread loader = new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(5000);
                    conn.setReadTimeout(10000);
                    InputStream in = conn.getInputStream();
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                    // A stream that is not a decodable image yields null, and the placeholder is
                    // kept.
                    if (null != bitmap) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                imageView.setImageBitmap(bitmap);
                            }
                        });
                    }
                } catch (Exception e) {
                    SdkLogger.warn(TAG, "notice image not loaded: " + url + " " + e);
                } finally {
                    if (null != conn) {
                        conn.disconnect();
                    }
                }
            }
        }, "mgsdk-notice-img");
        // As a daemon, the thread does not keep the process alive while a download is still
        // waiting on its timeouts (5 s to connect, 10 s per read).
        loader.setDaemon(true);
        loader.start();
    }
}
