/*
 * Looks up the alert dialog's views by resource name and wires two of its links. The real-name
 * link opens the verification page through MiFloatHelper from the facade's current activity. The
 * quit link either ends the process or hands the exit to the game's custom listener, depending on
 * the facade's enabled flag. MiAntiAlertActivity creates the holder, fills the text views and
 * button, and hides realNameView and arrowView in visitor mode.
 */
package com.xiaomi.gamecenter.sdk.anti.ui;

import android.os.Process;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.xiaomi.gamecenter.sdk.anti.AntiSdkFacade;
import com.xiaomi.gamecenter.sdk.ui.notice.utils.ResourceUtil;
import com.xiaomi.hy.dj.CustomAntiActionListener;
import com.xiaomi.hy.dj.HyDJ;

class DialogViewHolder {

    ImageView iconView;
    TextView titleView;
    TextView contentView;
    Button okButton;
    TextView realNameView;
    TextView quitView;
    View arrowView;
    /**
     * Set by the owning activity right after construction; this class does not read it.
     */
    String packageName;

    /**
     * contentView is the inflated layout root, and each id is resolved by name against its
     * context. realNameView and quitView get listeners immediately, so the layout must contain
     * those ids.
     */
    DialogViewHolder(View contentView) {
        iconView = contentView.findViewById(ResourceUtil.getId(contentView.getContext(), "dialog_restrictive_img"));
        titleView = contentView.findViewById(ResourceUtil.getId(contentView.getContext(), "dialog_restrictive_title"));
        this.contentView = contentView.findViewById(ResourceUtil.getId(contentView.getContext(), "dialog_restrictive_content"));
        okButton = contentView.findViewById(ResourceUtil.getId(contentView.getContext(), "dialog_restrictive_bt"));
        realNameView = contentView.findViewById(ResourceUtil.getId(contentView.getContext(), "dialog_restrictive_realname"));
        quitView = contentView.findViewById(ResourceUtil.getId(contentView.getContext(), "dialog_quit_game"));
        arrowView = contentView.findViewById(ResourceUtil.getId(contentView.getContext(), "anti_dialog_arrow"));

        realNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The link's own text names the feature in the prompt to install a missing app.
                MiFloatHelper.launchAction(AntiSdkFacade.getCurrentActivity(), "miservicesdk://user_verifyinfo",
                        realNameView.getText().toString());
            }
        });
        quitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When anti-addiction is enabled, SDK state is reset before the process kills
                // itself. Otherwise the custom listener, if one is set, receives ACTION_EXIT_APP
                // and the process keeps running.
                if (AntiSdkFacade.isAntiEnabled()) {
                    AntiSdkFacade.reset();
                    Process.killProcess(Process.myPid());
                } else {
                    if (null != HyDJ.getCustomAntiActionListener()) {
                        HyDJ.getCustomAntiActionListener().onAntiStateChangeListener(CustomAntiActionListener.ACTION_EXIT_APP);
                    }
                }


            }
        });
    }
}
