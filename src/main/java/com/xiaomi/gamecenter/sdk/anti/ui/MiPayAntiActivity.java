/*
 * Shows a payment-failure screen configured only by intent extras. The age extra picks the
 * picture, errMsg sets the main text, and errMsgExpand with usedPercent drives an optional quota
 * bar. The back button finishes with RESULT_CANCELED; the real-name link opens the verification
 * page from the facade's current activity, labelled with a fixed title.
 */
package com.xiaomi.gamecenter.sdk.anti.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.xiaomi.gamecenter.sdk.anti.AntiSdkFacade;
import com.xiaomi.gamecenter.sdk.ui.notice.utils.ResourceUtil;

public class MiPayAntiActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(buildContentView());
    }

    private View buildContentView() {
        View view = View.inflate(this, ResourceUtil.getLayoutId(this, "mio_payment_result_fail_layout"), null);
        ImageView imageView = view.findViewById(ResourceUtil.getId(this, "payment_result_fail_img"));
        TextView contentView = view.findViewById(ResourceUtil.getId(this, "payment_result_fail_conent"));
        LinearLayout quotaLayout = view.findViewById(ResourceUtil.getId(this, "payment_result_fail_quota"));
        TextView quotaMsg = view.findViewById(ResourceUtil.getId(this, "payment_result_fail_quota_msg"));
        ProgressBar progressBar = view.findViewById(ResourceUtil.getId(this, "payment_result_fail_progress_bar"));
        Button backButton = view.findViewById(ResourceUtil.getId(this, "payment_result_fail_back"));
        TextView realNameView = view.findViewById(ResourceUtil.getId(this, "payment_result_fail_realname"));

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult();
            }
        });
        realNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openRealNameInfo();
            }
        });

        // Defaults to 2 when the extra is absent. Only 1 selects the child picture; any other
        // value selects the other one.
        int age = getIntent().getIntExtra("age", 2);
        if (age == 1) {
            imageView.setImageResource(ResourceUtil.getDrawableId(this, "anti_addiction_child"));
        } else {
            imageView.setImageResource(ResourceUtil.getDrawableId(this, "anti_addiction_boy"));
        }

        String errMsg = getIntent().getStringExtra("errMsg");
        String errMsgExpand = getIntent().getStringExtra("errMsgExpand");
        contentView.setText(errMsg);
        // An empty or missing errMsgExpand hides the whole quota block, and usedPercent is then
        // not read.
        if (TextUtils.isEmpty(errMsgExpand)) {
            quotaLayout.setVisibility(View.GONE);
        } else {
            quotaLayout.setVisibility(View.VISIBLE);
            quotaMsg.setText(errMsgExpand);
            int usedPercent = getIntent().getIntExtra("usedPercent", 0);
            // A value of 1 is raised to 2, so usedPercent=1 shows as 2 on the bar. 0 and all other
            // values pass unchanged to setProgress, which keeps them within the bar's own range.
            if (usedPercent == 1) {
                usedPercent = 2;
            }
            progressBar.setProgress(usedPercent);
        }
        return view;
    }


    private void finishWithResult() {
        Intent data = new Intent();
        // A caller that started this screen for a result receives RESULT_CANCELED with an intent
        // that carries no extras.
        setResult(RESULT_CANCELED, data);
        finish();
    }

    private void openRealNameInfo() {
        MiFloatHelper.launchAction(AntiSdkFacade.getCurrentActivity(), "miservicesdk://user_verifyinfo", "我的实名信息");
    }
}
