/*
 * Provides the content view for a payment-limit NoticeDialog: an HTML message with either OK and
 * Cancel buttons or a single OK button. The owner creates it, then sets the content, the mode, the
 * NoticeDialog that holds it and an ActionListener. Each button press then reports onConfirm or
 * onCancel and dismisses that NoticeDialog. The listener is held only weakly, so the caller must
 * keep its own reference or the callbacks are silently dropped.
 */
package com.xiaomi.hy.dj.verifyid;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.xiaomi.gamecenter.sdk.ui.notice.utils.ResourceUtil;
import com.xiaomi.gamecenter.sdk.ui.notice.widget.NoticeDialog;

import java.lang.ref.WeakReference;

public class PayLimitNoticeDialog extends FrameLayout implements View.OnClickListener {
    private ImageView imageView;
    private TextView titleView;
    private TextView textView;
    private Button okButton;
    private Button cancelButton;
    private NoticeDialog noticeDialog;

    /**
     * Weak so this view never keeps the listener alive; every use checks get() for null first.
     */
    private WeakReference<ActionListener> listenerRef;
    private boolean singleButtonMode = false;

    public PayLimitNoticeDialog(Context context) {
        super(context);
        initViews(context);
    }

    /**
     * The button visibility set here is what onClick later reads to tell the two modes apart.
     */
    public void setSingleButtonMode(boolean singleButtonMode) {
        this.singleButtonMode = singleButtonMode;
        if (singleButtonMode) {
            cancelButton.setVisibility(GONE);
            okButton.setText(getResources().getString(ResourceUtil.getStringId(getContext(), "btn_ok")));
        } else {
            cancelButton.setVisibility(VISIBLE);
            okButton.setText(getResources().getString(ResourceUtil.getStringId(getContext(), "verify_now")));
        }
    }

    public void setContent(String content) {
        // From API 24 the flagged overload is used, giving compact mode with list items separated
        // by single line breaks; older versions use the one-argument form.
        if (Build.VERSION.SDK_INT >= 24) {
            textView.setText(Html.fromHtml(content, Html.FROM_HTML_MODE_COMPACT | Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST | Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST_ITEM));
        } else {
            textView.setText(Html.fromHtml(content));
        }
    }

    private void initViews(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(ResourceUtil.getLayoutId(getContext(), "mio_dialog_pay_fail"), this);
        imageView = v.findViewById(ResourceUtil.getId(getContext(), "pay_fail_img"));
        titleView = v.findViewById(ResourceUtil.getId(getContext(), "pay_fail_title"));
        textView = v.findViewById(ResourceUtil.getId(getContext(), "pay_fail_text_tv"));
        okButton = v.findViewById(ResourceUtil.getId(getContext(), "pay_fail_ok_btn"));
        cancelButton = v.findViewById(ResourceUtil.getId(getContext(), "pay_fail_cancel_btn"));
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    public void setNoticeDialog(NoticeDialog noticeDialog) {
        this.noticeDialog = noticeDialog;
    }

    public void setActionListener(ActionListener listener) {
        this.listenerRef = new WeakReference<>(listener);
    }

    private void dismissNotice() {
        if (noticeDialog != null) {
            noticeDialog.dismiss();
            noticeDialog = null;
        }
    }

    @Override
    public void onClick(View v) {
        // Cases traced: OK with Cancel shown dismisses first and then calls onConfirm; OK in
        // single-button mode calls onCancel; the Cancel button calls onCancel. In every case the
        // notice is dismissed if one was set, and the second dismissNotice call does nothing
        // because noticeDialog is already null.
        if (v.getId() == ResourceUtil.getId(getContext(), "pay_fail_ok_btn")) {
            if (cancelButton.getVisibility() == VISIBLE) {
                if (listenerRef != null && listenerRef.get() != null) {
                    dismissNotice();
                    listenerRef.get().onConfirm();
                }
            } else {
                if (listenerRef != null && listenerRef.get() != null) {
                    listenerRef.get().onCancel();
                }
            }

        } else {
            if (listenerRef != null && listenerRef.get() != null) {
                listenerRef.get().onCancel();
            }
        }
        dismissNotice();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key reports onCancel but is still passed to super, so its default handling also
        // runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (listenerRef != null && listenerRef.get() != null) {
                listenerRef.get().onCancel();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Receives the button and back-key results; it is held only through listenerRef.
     */
    public interface ActionListener {
        void onConfirm();

        void onCancel();
    }

}
