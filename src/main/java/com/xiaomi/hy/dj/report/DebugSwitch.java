/*
 * Queues debug report parameter maps until flush(), then sends each one through a single daemon
 * worker thread in submission order. The instance lock guards mFlushed, mPending, mContext and
 * mAppid, and init, attach, add and flush all take it. Reports may be made before init, because
 * appid and package name are added at send time, not when a report is made.
 */
package com.xiaomi.hy.dj.report;

import android.content.Context;

import com.wali.gamecenter.report.ReportType;
import com.xiaomi.hy.dj.logging.SdkLogger;
import com.xiaomi.hy.dj.milink.MiLinkManager;
import com.xiaomi.hy.dj.pb.HttpTransfer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 调试打点。flush() 之前的打点先保存，flush() 时一起发送；之后的打点立即发送。
 * 发送在工作线程经 MiLinkManager 完成。
 */
public class DebugSwitch {
    private static final String TAG = "MiDJSdk.DebugSwitch";
    private static final String URL = "https://hysdk.game.xiaomi.com/report/debug";
    /**
     * Double-checked singleton; volatile publishes the built instance to other threads.
     */
    private static volatile DebugSwitch instance = null;

    private Context mContext;
    private String mAppid;
    /**
     * Once true it never resets, so every later report goes out at once.
     */
    private boolean mFlushed = false;
    private final List<Map<String, String>> mPending = new ArrayList<Map<String, String>>();
    /**
     * One thread keeps reports in order, and as a daemon it does not keep the process alive.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "MiDJSdk-debug-report");
            t.setDaemon(true);
            return t;
        }
    });

    private DebugSwitch() {
    }

    public static void init(Context context, String appid) {
        DebugSwitch ds = getInstance();
        // Takes the same lock as add and flush, so a send sees either both fields set or neither.
        synchronized (ds) {
            ds.mContext = context.getApplicationContext();
            ds.mAppid = appid;
        }
    }

    public static DebugSwitch getInstance() {
        if (instance == null) {
            synchronized (DebugSwitch.class) {
                if (instance == null) {
                    instance = new DebugSwitch();
                }
            }
        }
        return instance;
    }

    /**
     * 没有 init 过时记下应用上下文（StatInitializer 调用）
     */
    public synchronized void attach(Context context) {
        // Does not replace a context already set by init.
        if (mContext == null) {
            mContext = context.getApplicationContext();
        }
    }

    public void report(int id) {
        add(newParams(id));
    }

    public void reportNotice(String index, ReportType type, int id, String noticeId, String extra) {
        Map<String, String> params = newParams(id);
        params.put("index", index == null ? "" : index);
        // A null ReportType becomes an empty string; otherwise its String.valueOf text is sent.
        params.put("type", type == null ? "" : String.valueOf(type));
        params.put("noticeId", noticeId == null ? "" : noticeId);
        params.put("extra", extra == null ? "" : extra);
        add(params);
    }

    /**
     * 发送之前保存的打点，此后的打点立即发送
     */
    public synchronized void flush() {
        // Set before draining, inside the lock, so no report can slip into mPending after the
        // loop.
        mFlushed = true;
        for (Map<String, String> params : mPending) {
            send(params);
        }
        // Cleared only after the loop, since removing entries inside the for-each would throw
        // ConcurrentModificationException.
        mPending.clear();
    }

    private Map<String, String> newParams(int id) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", String.valueOf(id));
        return params;
    }

    private synchronized void add(Map<String, String> params) {
        if (mFlushed) {
            send(params);
        } else {
            mPending.add(params);
        }
    }

    private void send(final Map<String, String> params) {
        // appid、包名在发送时补上：init 之前的打点也带上它们
        params.put("appid", mAppid == null ? "" : mAppid);
        params.put("packageName", mContext == null ? "" : mContext.getPackageName());
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Failures are only logged; a report is never retried or queued again.
                    HttpTransfer.ResponseInfo response = MiLinkManager.getInstance().sendPost(URL, null, params);
                    SdkLogger.debug(TAG, "report " + params.get("id") + " -> "
                            + (response == null ? "no answer" : response.getBody().toStringUtf8()));
                } catch (Throwable e) {
                    // Catching Throwable means any error in one report is logged and the next task
                    // still runs.
                    SdkLogger.error(TAG, "report " + params.get("id") + " error", e);
                }
            }
        });
    }
}
