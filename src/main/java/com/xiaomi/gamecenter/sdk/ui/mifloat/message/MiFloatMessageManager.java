package com.xiaomi.gamecenter.sdk.ui.mifloat.message;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;

import com.xiaomi.gamecenter.sdk.anti.AntiSdkFacade;
import com.xiaomi.gamecenter.sdk.anti.AntiStateNotifier;
import com.xiaomi.hy.dj.logging.SdkLogger;

import java.lang.ref.WeakReference;

/**
 * Receives the messages {@link AntiStateNotifier} broadcasts on packageName +
 * {@link AntiStateNotifier#ACTION_SUFFIX} and shows marquee messages through {@link MarqueeManager}.
 * Registered by the game's main activity (show) until it is destroyed (release).
 */
public class MiFloatMessageManager {

    private static final String TAG = "MiFloatMessageManager";
    private static volatile MiFloatMessageManager instance;

    private Context appContext;
    private WeakReference<Activity> mainActivity;
    private BroadcastReceiver receiver;

    private MiFloatMessageManager() {
    }

    public static MiFloatMessageManager getInstance() {
        if (instance == null) {
            synchronized (MiFloatMessageManager.class) {
                if (instance == null)
                    instance = new MiFloatMessageManager();
            }
        }
        return instance;
    }

    /**
     * Attaches the marquee to the activity and starts listening; a second call moves to the new
     * activity with a single receiver.
     */
    public synchronized void show(Activity activity) {
        mainActivity = new WeakReference<Activity>(activity);
        MarqueeManager.getInstance().attach(activity);
        if (receiver != null) {
            return;
        }
        appContext = activity.getApplicationContext();
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                handleMessage(intent);
            }
        };
        IntentFilter filter = new IntentFilter(activity.getPackageName() + AntiStateNotifier.ACTION_SUFFIX);
        // The broadcast comes from this app, which a not-exported receiver still gets.
        if (Build.VERSION.SDK_INT >= 33) {
            appContext.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            appContext.registerReceiver(receiver, filter);
        }
    }

    /**
     * Stops listening and hides the marquee, unless a newer main activity has called show since
     * (a recreated main activity may be created before the old one is destroyed).
     */
    public synchronized void release(Activity activity) {
        Activity current = mainActivity == null ? null : mainActivity.get();
        if (current != null && current != activity) {
            return;
        }
        if (receiver != null) {
            try {
                appContext.unregisterReceiver(receiver);
            } catch (IllegalArgumentException e) {
                SdkLogger.warn(TAG, "receiver not registered");
            }
            receiver = null;
        }
        mainActivity = null;
        MarqueeManager.getInstance().hide();
    }

    private void handleMessage(Intent intent) {
        if (!TextUtils.equals(AntiStateNotifier.MARQUEE_MESSAGE,
                intent.getStringExtra(AntiStateNotifier.BROADCAST_TYPE_KEY))) {
            return;
        }
        MiMsgEntity entity = MiMsgEntity.fromBroadcast(intent.getStringExtra(AntiStateNotifier.BROADCAST_MESSAGE_KEY));
        if (entity == null || entity.getMarqueeMsg() == null) {
            SdkLogger.warn(TAG, "bad marquee message");
            return;
        }
        // Shown in the resumed activity when there is one, else in the main activity.
        Activity activity = AntiSdkFacade.getCurrentActivity();
        if (activity == null || activity.isFinishing()) {
            activity = mainActivity == null ? null : mainActivity.get();
        }
        if (activity == null) {
            return;
        }
        MarqueeManager.getInstance().attach(activity);
        MarqueeManager.getInstance().show(entity.getMarqueeMsg());
    }
}
