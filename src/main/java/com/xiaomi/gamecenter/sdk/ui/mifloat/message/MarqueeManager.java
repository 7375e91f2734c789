/*
 * Shows one marquee message at a time over the content area of the attached activity and hides it
 * on a timer, on close, or after a click opens its link. show and hide only post messages to a
 * handler on the main looper, so the view is touched on the UI thread whichever thread calls them.
 * attach must run before the first show, because displayMessage uses the stored activity and
 * content container. Hiding drops the view, so the next show builds a new one for the current
 * activity.
 */
package com.xiaomi.gamecenter.sdk.ui.mifloat.message;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.xiaomi.hy.dj.util.WebLauncher;

public class MarqueeManager {

    private static MarqueeManager instance;

    private MarqueeHandler handler = new MarqueeHandler(Looper.getMainLooper());

    private MiMsgView marqueeView;
    private FrameLayout container;
    private Activity activity;
    private View decorView;

    private MarqueeManager() {
    }

    public static MarqueeManager getInstance() {
        // The second null check inside the lock stops two threads that both passed the first check
        // from each creating an instance.
        if (instance == null) {
            synchronized (MarqueeManager.class) {
                if (instance == null)
                    instance = new MarqueeManager();
            }
        }
        return instance;
    }

    public void attach(Activity activity) {
        this.activity = activity;
        decorView = activity.getWindow().getDecorView();
        container = decorView.findViewById(android.R.id.content);
        // Only a marquee that is currently attached moves into the new activity's content; a
        // hidden one was already set to null.
        if (marqueeView != null && marqueeView.getParent() != null) {
            ViewHelper.removeFromParent(marqueeView);
            container.addView(marqueeView);
        }
    }

    public void show(MiMsgEntity.MarqueeMsg marqueeMsg) {
        if (marqueeMsg == null) {
            return;
        }
        //先移除尚未处理的展示消息
        handler.removeMessages(MarqueeHandler.MSG_SHOW);
        // Removing pending show messages first means several quick show calls display only the
        // last one.
        handler.obtainMessage(MarqueeHandler.MSG_SHOW, marqueeMsg).sendToTarget();
    }

    public void hide() {
        handler.sendEmptyMessage(MarqueeHandler.MSG_HIDE);
    }

    private void displayMessage(MiMsgEntity.MarqueeMsg marqueeMsg) {
        if (marqueeView == null) {
            marqueeView = new MiMsgView(activity);
            marqueeView.setListener(listener);
        }
        // The view is reused across messages, so it is detached first to avoid adding it to a
        // second parent.
        ViewHelper.removeFromParent(marqueeView);
        container.addView(marqueeView);
        marqueeView.showMessage(marqueeMsg);
    }

    private void removeMarqueeView() {
        ViewHelper.removeFromParent(marqueeView);
        // Setting null makes the next displayMessage create a new view bound to the activity
        // attached at that time.
        marqueeView = null;
    }

    private class MarqueeHandler extends Handler {

        public static final int MSG_SHOW = 1000;
        public static final int MSG_HIDE = 1001;

        public MarqueeHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SHOW:
                    if (msg.obj == null || !(msg.obj instanceof MiMsgEntity.MarqueeMsg)) {
                        return;
                    }
                    MiMsgEntity.MarqueeMsg marqueeMsg = (MiMsgEntity.MarqueeMsg) msg.obj;
                    displayMessage(marqueeMsg);
                    // time is in seconds: 5 schedules a hide after 5000 ms, while zero or less
                    // keeps the marquee until it is closed or hide is called. The pending hide is
                    // removed first so an earlier message's timer cannot cut this one short.
                    int displayTime = marqueeMsg.getTime();
                    removeMessages(MSG_HIDE);
                    if (displayTime > 0) {
                        sendEmptyMessageDelayed(MSG_HIDE, displayTime * 1000);
                    }
                    break;
                case MSG_HIDE:
                    removeMarqueeView();
                    break;
            }
        }
    }

    private MarqueeListener listener = new MarqueeListener() {
        @Override
        public void onClose(MiMsgEntity.MarqueeMsg marqueeMsg) {
            handler.sendEmptyMessage(MarqueeHandler.MSG_HIDE);
        }

        @Override
        public void onClick(MiMsgEntity.MarqueeMsg marqueeMsg) {
            try {
                String url = marqueeMsg.getUrl();
                // An empty URL does nothing, so the marquee stays shown after the click.
                if (TextUtils.isEmpty(url)) {
                    return;
                }
                WebLauncher.openUrl(activity, url, null, null);
                handler.sendEmptyMessage(MarqueeHandler.MSG_HIDE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
}
