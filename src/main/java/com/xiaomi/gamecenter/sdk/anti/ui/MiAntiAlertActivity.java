/*
 * Anti-addiction alert screen. A data URI's query parameters configure it when the intent has
 * data; otherwise the KEY_* extras written by AntiAlertLauncher do. Creating it stops reporting
 * and whitelists its own package. The close paths reverse this before finishing: they remove the
 * package from the whitelist and report foreground. A jump alert ignores back, its button opens
 * AntiConfig.JUMP_URI, and it shows the quit link instead.
 */
package com.xiaomi.gamecenter.sdk.anti.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.xiaomi.gamecenter.sdk.anti.AntiConfig;
import com.xiaomi.gamecenter.sdk.anti.AntiSdkFacade;
import com.xiaomi.gamecenter.sdk.anti.AntiState;
import com.xiaomi.gamecenter.sdk.report.ReportData;
import com.xiaomi.gamecenter.sdk.ui.notice.utils.ResourceUtil;

public class MiAntiAlertActivity extends Activity {

    /**
     * Extra keys shared with AntiAlertLauncher; the URI branch reads different query names such as
     * titleRes, clickType and visitor.
     */
    public static String KEY_PACKAGE = "package";
    public static String KEY_TITLE_RES = "title_res";
    public static String KEY_TITLE = "title";
    public static String KEY_CONTENT = "content";
    public static String KEY_OK_TEXT = "ok_text";
    public static String KEY_CLICK_TYPE = "onclick_type";
    public static String KEY_VISITOR_MODE = "visitor_mode";

    public static final int CLICK_TYPE_CLOSE = 0x0001;
    public static final int CLICK_TYPE_JUMP = 0x0002;

    private DialogViewHolder viewHolder;

    /**
     * Starts as CLICK_TYPE_CLOSE; buildContentView may overwrite it. Any value other than the two
     * constants makes the button do nothing and also blocks back.
     */
    int clickType = CLICK_TYPE_CLOSE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(buildContentView());
        // Runs after the view is built. The package is removed from the whitelist only on the
        // close paths, so an open jump alert leaves it whitelisted.
        AntiSdkFacade.stopReport(false);
        AntiSdkFacade.addToWhitelist(getPackageName());
    }

    protected View buildContentView() {
        View content = View.inflate(this, ResourceUtil.getLayoutId(this, "layout_anti_alert"), null);

        viewHolder = new DialogViewHolder(content);
        viewHolder.packageName = getIntent().getStringExtra(KEY_PACKAGE);

        int defaultIcon = ResourceUtil.getDrawableId(this, "anti_time_limit_icon");
        int iconRes = defaultIcon;
        String title = "";
        String contentText = "";
        String okText = "";
        Intent intent = getIntent();

        // A data URI takes precedence, and then every KEY_* extra except KEY_PACKAGE is ignored. A
        // missing title, content or okText parameter comes back null and is shown as empty text.
        Uri data = getIntent().getData();
        if (null != data) {
            String titleRes = data.getQueryParameter("titleRes");
            if (!TextUtils.isEmpty(titleRes)) {
                // The parameter is parsed as a decimal resource id; for example,
                // titleRes=2131230720 sets iconRes to 2131230720.
                iconRes = Integer.valueOf(titleRes);
            }

            title = data.getQueryParameter("title");
            contentText = data.getQueryParameter("content");
            okText = data.getQueryParameter("okText");
            String clickType = data.getQueryParameter("clickType");
            if (!TextUtils.isEmpty(clickType)) {
                this.clickType = Integer.valueOf(clickType);
            }

            try {
                String s = data.getQueryParameter("visitor");
                // Only a value that Boolean.parseBoolean accepts as true, such as true or TRUE,
                // hides the real-name link and its arrow.
                if (!TextUtils.isEmpty(s) && Boolean.parseBoolean(s)) {
                    viewHolder.realNameView.setVisibility(View.GONE);
                    viewHolder.arrowView.setVisibility(View.GONE);
                }

            } catch (Exception e) {
            }

            //数据上报
            try {
                String us = data.getQueryParameter("us");
                String stateStr = data.getQueryParameter("state");
                // Both us and state are required. A state outside the four listed cases leaves id
                // null but is still reported, and any parse failure silently skips the report.
                if (!TextUtils.isEmpty(stateStr) && !TextUtils.isEmpty(us)) {
                    AntiState state = AntiState.fromLevel(Integer.valueOf(stateStr));
                    String id = null;
                    switch (state) {
                        case STATE_20_MIN_TO_10_PM:
                            id = "view_show_20_min_forbidden_dialog";
                            break;
                        case STATE_10_MIN_TO_10_PM:
                            id = "view_show_10_min_forbidden_dialog";
                            break;
                        case STATE_20_MIN_LEFT:
                            id = "view_dialog_20_left_dialog";
                            break;
                        case STATE_10_MIN_LEFT:
                            id = "view_dialog_10_left_dialog";
                            break;
                        default:
                            break;
                    }
                    ReportData.createAntiData("view_show_anti_dialog", id, Long.parseLong(us));
                }
            } catch (Exception e) {

            }
        } else {
            // Without a URI, values come from the extras, falling back to the default icon and
            // CLICK_TYPE_CLOSE.
            iconRes = intent.getIntExtra(KEY_TITLE_RES, defaultIcon);
            title = intent.getStringExtra(KEY_TITLE);
            contentText = intent.getStringExtra(KEY_CONTENT);
            okText = intent.getStringExtra(KEY_OK_TEXT);
            clickType = intent.getIntExtra(KEY_CLICK_TYPE, CLICK_TYPE_CLOSE);

            if (intent.getBooleanExtra(KEY_VISITOR_MODE, false)) {
                viewHolder.realNameView.setVisibility(View.GONE);
                viewHolder.arrowView.setVisibility(View.GONE);
            }
        }


        viewHolder.iconView.setImageResource(iconRes);
        viewHolder.titleView.setText(title);
        viewHolder.contentView.setText(contentText);
        viewHolder.okButton.setText(okText);

        // Captured once; the button label names the feature in the install prompt.
        final String jumpTitle = okText;
        viewHolder.okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickType == CLICK_TYPE_CLOSE) {
                    AntiSdkFacade.removeFromWhitelist(getPackageName());
                    AntiSdkFacade.reportForeground(getPackageName());
                    finish();
                } else if (clickType == CLICK_TYPE_JUMP) {
                    MiFloatHelper.launchAction(MiAntiAlertActivity.this, AntiConfig.JUMP_URI, jumpTitle);
                }

            }
        });

        // Only jump alerts show the quit link, since neither back nor the button closes them.
        viewHolder.quitView.setVisibility(clickType == CLICK_TYPE_JUMP ? View.VISIBLE : View.GONE);

        return content;
    }

    @Override
    public void onBackPressed() {
        if (clickType == CLICK_TYPE_CLOSE) {
            AntiSdkFacade.removeFromWhitelist(getPackageName());
            AntiSdkFacade.reportForeground(getPackageName());
            super.onBackPressed();
        }
    }

    @Override
    protected void onStart() {
        // Zero window animations here and zero transitions in onPause make the alert appear and
        // leave without animation.
        getWindow().setWindowAnimations(0);
        super.onStart();
    }

    @Override
    protected void onPause() {
        overridePendingTransition(0, 0);
        super.onPause();
    }

}
