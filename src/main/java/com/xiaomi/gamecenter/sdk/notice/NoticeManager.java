package com.xiaomi.gamecenter.sdk.notice;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.xiaomi.gamecenter.sdk.protocol.result.NoticeConfig;
import com.xiaomi.gamecenter.sdk.ui.notice.listener.OnNoticeReportListener;
import com.xiaomi.gamecenter.sdk.ui.notice.widget.NoticeDialog;
import com.xiaomi.gamecenter.sdk.utils.Client;
import com.xiaomi.hy.dj.HyDJ;
import com.xiaomi.hy.dj.logging.SdkLogger;
import com.xiaomi.hy.dj.milink.MiLinkManager;
import com.xiaomi.hy.dj.pb.HttpTransfer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Fetches the app's init notices and shows them one after another. A notice closed with
 * "do not remind again" is kept on the device and not shown again.
 */
public class NoticeManager {
    private static final String TAG = "MiDJSdk.NoticeManager";
    public static final String URL_NOTICE_INIT = "https://hysdk.game.xiaomi.com/notice/init";
    private static final String PREF_NAME = "mgsdk_notice";
    private static final String KEY_CLOSED_IDS = "closed_notice_ids";

    private static volatile NoticeManager sInstance;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Context appContext;
    private OnNoticeReportListener reportListener;

    private NoticeManager() {
    }

    public static NoticeManager getInstance() {
        if (null == sInstance) {
            synchronized (NoticeManager.class) {
                if (null == sInstance) {
                    sInstance = new NoticeManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * @param context the application (any context: its application context is kept)
     */
    public void init(Context context, OnNoticeReportListener listener) {
        appContext = context.getApplicationContext();
        reportListener = listener;
    }

    /**
     * Asks the server on a worker thread; on the main thread shows the notices not closed for good
     * (when the context is a live Activity), then tells the listener.
     */
    public void requestInitConfig(final Context context, final RequestListener listener) {
        if (null == appContext) {
            appContext = context.getApplicationContext();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<NoticeConfig> notices = new ArrayList<>();
                String error = null;
                try {
                    Map<String, String> params = new HashMap<>();
                    params.put("appid", null == HyDJ.appEntry ? "" : nz(HyDJ.appEntry.getNewAppId()));
                    params.put("packageName", nz(context.getPackageName()));
                    params.put("ua", nz(Client.UA));
                    HttpTransfer.ResponseInfo response = MiLinkManager.getInstance().sendPost(URL_NOTICE_INIT, null, params);
                    if (null == response) {
                        error = "no answer";
                    } else {
                        JSONObject json = new JSONObject(response.getBody().toStringUtf8());
                        int retCode = json.optInt("retCode", -1);
                        if (retCode != 200) {
                            error = "retCode " + retCode;
                        } else {
                            JSONArray array = json.optJSONArray("notices");
                            for (int i = 0; null != array && i < array.length(); i++) {
                                NoticeConfig config = NoticeConfig.fromJson(array.optJSONObject(i));
                                if (null != config && !isClosed(context, config.getNoticeId())) {
                                    notices.add(config);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    SdkLogger.error(TAG, "request notice failed", e);
                    error = "request failed: " + e.getMessage();
                }
                final String msg = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (null != msg) {
                            if (null != listener) {
                                listener.onError(msg);
                            }
                            return;
                        }
                        showNext(context, new LinkedList<>(notices));
                        if (null != listener) {
                            listener.onSuccess();
                        }
                    }
                });
            }
        }, "mgsdk-notice").start();
    }

    /**
     * Shows the first notice of the queue, the next one when it is dismissed.
     */
    private void showNext(final Context context, final LinkedList<NoticeConfig> queue) {
        if (queue.isEmpty()) {
            return;
        }
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            SdkLogger.warn(TAG, "no live activity, " + queue.size() + " notice(s) not shown");
            return;
        }
        NoticeDialog dialog = new NoticeDialog(context, queue.poll(), reportListener);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                showNext(context, queue);
            }
        });
        dialog.show();
    }

    /**
     * Keeps the id so the notice is not shown again.
     */
    public void rememberClosed(Context context, String noticeId) {
        if (TextUtils.isEmpty(noticeId)) {
            return;
        }
        SharedPreferences sp = prefs(context);
        Set<String> ids = new HashSet<>(sp.getStringSet(KEY_CLOSED_IDS, new HashSet<String>()));
        ids.add(noticeId);
        sp.edit().putStringSet(KEY_CLOSED_IDS, ids).apply();
    }

    public boolean isClosed(Context context, String noticeId) {
        return !TextUtils.isEmpty(noticeId)
                && prefs(context).getStringSet(KEY_CLOSED_IDS, new HashSet<String>()).contains(noticeId);
    }

    private SharedPreferences prefs(Context context) {
        Context c = null != appContext ? appContext : context.getApplicationContext();
        return c.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    private static String nz(String s) {
        return null == s ? "" : s;
    }
}
