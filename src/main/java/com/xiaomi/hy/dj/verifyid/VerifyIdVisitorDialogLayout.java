/*
 * Inflates a two-button panel, with a verify button and a visitor button, that both report to the
 * single click listener passed to the constructor. The caller tells them apart by comparing the
 * clicked view's id with getVerifyButtonId and getVisitorButtonId.
 */
package com.xiaomi.hy.dj.verifyid;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xiaomi.gamecenter.sdk.ui.notice.utils.ResourceUtil;

public class VerifyIdVisitorDialogLayout extends RelativeLayout {

    private TextView verifyButton;
    private TextView visitorButton;
    private View.OnClickListener clickListener;

    /**
     * The listener is stored before initViews runs, since the buttons are wired during
     * construction.
     */
    public VerifyIdVisitorDialogLayout(Context context, View.OnClickListener clickListener) {
        super(context);
        this.clickListener = clickListener;
        initViews();
    }

    private void initViews() {
        View v = LayoutInflater.from(getContext()).inflate(ResourceUtil.getLayoutId(getContext(), "mio_dialog_verify_visitor"), this);
        verifyButton = v.findViewById(ResourceUtil.getId(getContext(), "mio_dialog_verify_visitor_verify"));
        verifyButton.setOnClickListener(clickListener);
        visitorButton = v.findViewById(ResourceUtil.getId(getContext(), "mio_dialog_verify_visitor_visitor"));
        visitorButton.setOnClickListener(clickListener);
    }

    public int getVerifyButtonId() {
        return verifyButton.getId();
    }

    public int getVisitorButtonId() {
        return visitorButton.getId();
    }
}
