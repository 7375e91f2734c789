/*
 * Builds a verification tip panel from a layout resource, with a tip text, a verify button and a
 * back button. Both buttons share the one click listener passed in, so the caller tells them apart
 * by comparing the clicked view's id with getVerifyButtonId and getBackButtonId.
 */
package com.xiaomi.hy.dj.verifyid;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xiaomi.gamecenter.sdk.ui.notice.utils.ResourceUtil;

public class VerifyIdTipDialogLayout extends RelativeLayout {

    private TextView tipsText;
    private TextView verifyButton;
    private TextView backButton;
    private View.OnClickListener clickListener;
    private Context context;

    /**
     * The listener has to be supplied here because initViews attaches it during construction.
     */
    public VerifyIdTipDialogLayout(Context context, View.OnClickListener clickListener) {
        super(context);
        this.context = context;
        this.clickListener = clickListener;
        initViews();
    }

    private void initViews() {
        View v = LayoutInflater.from(getContext()).inflate(ResourceUtil.getLayoutId(getContext(), "mio_dialog_verify_tip"), this);
        verifyButton = v.findViewById(ResourceUtil.getId(getContext(), "mio_dialog_verify_tips_verify"));
        verifyButton.setOnClickListener(clickListener);
        backButton = v.findViewById(ResourceUtil.getId(getContext(), "mio_dialog_verify_tips_backBtn"));
        backButton.setOnClickListener(clickListener);
        tipsText = v.findViewById(ResourceUtil.getId(getContext(), "mio_dialog_verify_tips_tipsTextView"));
    }

    /**
     * Null or empty text is ignored and the layout's default text stays in place;
     * setBackButtonText follows the same rule.
     */
    public void setTips(String tips) {
        if (!TextUtils.isEmpty(tips)) {
            tipsText.setText(tips);
        }
    }

    public void setBackButtonText(String text) {
        if (!TextUtils.isEmpty(text)) {
            backButton.setText(text);
        }
    }

    public int getVerifyButtonId() {
        return verifyButton.getId();
    }

    public int getBackButtonId() {
        return backButton.getId();
    }
}
