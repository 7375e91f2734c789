package com.xiaomi.gamecenter.sdk.report;

import android.app.Application;
import android.content.Context;

import com.xiaomi.hy.dj.HyDJ;
import com.xiaomi.hy.dj.logging.SdkLogger;
import com.xiaomi.hy.dj.milink.MiLinkManager;
import com.xiaomi.hy.dj.milink.VerifyConfig;
import com.xiaomi.hy.dj.pb.HttpTransfer;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Data reports (notice views/clicks/backs, anti-addiction prompts), sent one after another on a
 * worker thread to report/data. Nothing is sent before {@link #init(Application)}.
 */
public class ReportData {
    private static final String TAG = "MiDJSdk.ReportData";
    public static final String URL_REPORT = "https://hysdk.game.xiaomi.com/report/data";

    private static volatile Context sContext;
    /** Start time of the current notice event, 0 before the first startEvent. */
    private static volatile long sEventStart;
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "mgsdk-report");
            t.setDaemon(true);
            return t;
        }
    });

    private ReportData() {
    }

    public static void init(Application application) {
        sContext = application.getApplicationContext();
    }

    /**
     * Marks the start of a notice event; its time goes with the reports that follow.
     */
    public static void startEvent() {
        sEventStart = System.currentTimeMillis();
    }

    public static void createNoticeViewData(String page, String noticeId, String button, String param) {
        Map<String, String> data = noticeData("view", page, noticeId, button);
        data.put("param", nz(param));
        send(data);
    }

    public static void createNoticeClickData(String page, String noticeId, String button) {
        send(noticeData("click", page, noticeId, button));
    }

    public static void createNoticeBackData(String page, String noticeId, String button) {
        send(noticeData("back", page, noticeId, button));
    }

    public static void createAntiData(String page, String tag, long userId) {
        Map<String, String> data = baseData("anti", page);
        data.put("tag", nz(tag));
        data.put("userId", String.valueOf(userId));
        send(data);
    }

    private static Map<String, String> noticeData(String type, String page, String noticeId, String button) {
        Map<String, String> data = baseData(type, page);
        data.put("noticeId", nz(noticeId));
        data.put("button", nz(button));
        data.put("userId", nz(VerifyConfig.uid));
        data.put("eventStart", String.valueOf(sEventStart));
        return data;
    }

    private static Map<String, String> baseData(String type, String page) {
        Map<String, String> data = new HashMap<>();
        data.put("type", type);
        data.put("page", nz(page));
        data.put("time", String.valueOf(System.currentTimeMillis()));
        data.put("appid", null == HyDJ.appEntry ? "" : nz(HyDJ.appEntry.getNewAppId()));
        return data;
    }

    private static void send(final Map<String, String> data) {
        final Context context = sContext;
        if (null == context) {
            SdkLogger.debug(TAG, "not initialized, drop " + data);
            return;
        }
        data.put("packageName", nz(context.getPackageName()));
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpTransfer.ResponseInfo response = MiLinkManager.getInstance().sendPost(URL_REPORT, null, data);
                    if (null == response) {
                        SdkLogger.warn(TAG, "no answer for report " + data.get("type"));
                    }
                } catch (Exception e) {
                    SdkLogger.error(TAG, "report failed", e);
                }
            }
        });
    }

    private static String nz(String s) {
        return null == s ? "" : s;
    }
}
