/*
 * Runs a single file download. start() checks the inputs and marks the task pending; a new thread
 * then streams the URL into a .tmp file beside the target while hashing it with MD5, and on
 * success renames it onto the target. Every stage is reported through notifyListener, which posts
 * to a main-looper Handler, so listener callbacks always run on the main thread in the order they
 * were raised. status is the one piece of state shared between the caller and the worker.
 */
package com.xiaomi.gamecenter.sdk.anti.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.xiaomi.gamecenter.sdk.utils.Client;
import com.xiaomi.hy.dj.logging.SdkLogger;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;

/**
 * Downloads one file (the game service apk) into the app's files dir on a worker thread, checks
 * its md5 and tells the listener on the main thread. Any URL that {@link URLConnection} opens
 * works, file: included.
 */
public class DownloadTask {
    private static final String TAG = "MiDJSdk.DownloadTask";

    /**
     * Status moves from IDLE to PENDING in start, to RUNNING on the worker, then to SUCCESS or
     * FAILED; a rejected start goes straight to FAILED.
     */
    public static final int STATUS_IDLE = 0;
    public static final int STATUS_PENDING = 1;
    public static final int STATUS_RUNNING = 2;
    public static final int STATUS_SUCCESS = 3;
    public static final int STATUS_FAILED = 4;

    public interface DownloadListener2 {
        void onDownloadStart();

        /** The file is complete and its md5 matches. */
        void onDownloadComplete();

        /** The downloaded file did not match the md5 and was deleted. */
        void onDownloadCancel();

        /** Percent done, when the size is known. */
        void onDownloadProgress(int progress);

        void onDownloadPause();

        void onDownloadResume();

        /** The file could not be fetched. */
        void onNetworkError();
    }

    private final Activity activity;
    private Context context;
    private Handler mainHandler;
    private DownloadListener2 listener;
    private String url;
    private String md5;
    private String title;
    private String fileName;
    /**
     * volatile because the worker thread writes it while other threads read it through isRunning
     * and getStatus.
     */
    private volatile int status = STATUS_IDLE;

    public DownloadTask(Activity activity) {
        this.activity = activity;
    }

    /**
     * Takes the application context, not the activity, for the files dir; a null activity leaves
     * context null, and start() then fails.
     */
    public void init() {
        if (activity != null) {
            context = activity.getApplicationContext();
        }
        mainHandler = new Handler(Looper.getMainLooper());
        status = STATUS_IDLE;
    }

    public void setListener(DownloadListener2 listener) {
        this.listener = listener;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public boolean isRunning() {
        return status == STATUS_PENDING || status == STATUS_RUNNING;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Starts the download unless one is running.
     *
     * @return whether a download started
     */
    public synchronized boolean start() {
        // start is synchronized and sets PENDING before it returns, so a second caller sees
        // isRunning and gets false. After SUCCESS or FAILED a new start is allowed and replaces
        // the file.
        if (isRunning()) {
            return false;
        }
        if (mainHandler == null) {
            init();
        }
        // Missing inputs fail at once, with status FAILED and no listener event.
        if (context == null || TextUtils.isEmpty(url) || TextUtils.isEmpty(fileName)) {
            SdkLogger.warn(TAG, "nothing to download: " + url + " -> " + fileName);
            status = STATUS_FAILED;
            return false;
        }
        status = STATUS_PENDING;
        // The worker gets copies of url and md5 taken now, so setters called during a download
        // don't affect it.
        final String src = url;
        final String expectedMd5 = md5;
        final File target = new File(context.getFilesDir(), fileName);
        // The start event is posted before the thread starts, so it reaches the listener ahead of
        // any progress.
        notifyListener(0, 0);
        new Thread(new Runnable() {
            @Override
            public void run() {
                download(src, expectedMd5, target);
            }
        }, "DownloadTask-" + title).start();
        return true;
    }

    private void download(String src, String expectedMd5, File target) {
        status = STATUS_RUNNING;
        // Bytes go to the .tmp file first, so a partial or bad download never replaces an existing
        // target.
        File tmp = new File(target.getPath() + ".tmp");
        InputStream in = null;
        OutputStream out = null;
        try {
            URLConnection conn = new URL(src).openConnection();
            conn.setConnectTimeout(15 * 1000);
            conn.setReadTimeout(30 * 1000);
            // Only HTTP connections are checked. A code outside 200..299 (e.g. 404, since 404 /
            // 100 is 4) becomes an IOException; file: URLs have no code and skip the check.
            if (conn instanceof HttpURLConnection && ((HttpURLConnection) conn).getResponseCode() / 100 != 2) {
                throw new IOException("http " + ((HttpURLConnection) conn).getResponseCode());
            }
            // This is -1 when the size is unknown.
            long total = conn.getContentLength();
            in = conn.getInputStream();
            out = new FileOutputStream(tmp);
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            long done = 0;
            int lastPercent = -1;
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                digest.update(buffer, 0, n);
                done += n;
                // Example with a total of 20 000: reads of 8192 bytes give 40, 81 and 100 percent.
                // With a total of -1 the percent stays at -1, never above lastPercent, so no
                // progress event is sent.
                int percent = total > 0 ? (int) (done * 100 / total) : -1;
                // Only rising percentages are posted, so there is at most one event per whole
                // percent.
                if (percent > lastPercent) {
                    lastPercent = percent;
                    notifyListener(3, percent);
                }
            }
            // Closed before the hash is finished and the file renamed, so the file is complete on
            // disk; setting out to null keeps finally from closing it twice.
            out.close();
            out = null;
            String hex = Client.toHex(digest.digest());
            // An empty expected md5 skips the check, and the comparison ignores case.
            if (!TextUtils.isEmpty(expectedMd5) && !expectedMd5.equalsIgnoreCase(hex)) {
                SdkLogger.warn(TAG, "md5 mismatch " + hex + " != " + expectedMd5);
                tmp.delete();
                status = STATUS_FAILED;
                // A mismatch is reported as the cancel event, not as a network error.
                notifyListener(2, 0);
                return;
            }
            // The old target is deleted first, since File.renameTo can fail when the destination
            // exists.
            if (target.exists()) {
                target.delete();
            }
            if (!tmp.renameTo(target)) {
                throw new IOException("cannot move to " + target);
            }
            // status is set before each event is posted, so a listener that reads getStatus in its
            // callback sees the final value.
            status = STATUS_SUCCESS;
            notifyListener(1, 100);
        } catch (Exception e) {
            // Every exception, a failed rename or a bad URL included, ends as the network-error
            // event, with the tmp file removed.
            SdkLogger.error(TAG, "download " + src, e);
            tmp.delete();
            status = STATUS_FAILED;
            notifyListener(4, 0);
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * @param event 0 start, 1 complete, 2 cancel (md5 mismatch), 3 progress, 4 network error
     */
    private void notifyListener(final int event, final int progress) {
        // The listener is read once per event; with none set, the event is dropped rather than
        // queued for a later listener.
        final DownloadListener2 l = listener;
        if (l == null) {
            return;
        }
        // Needs mainHandler from init(), which start() guarantees before the first event.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                switch (event) {
                    case 0:
                        l.onDownloadStart();
                        break;
                    case 1:
                        l.onDownloadComplete();
                        break;
                    case 2:
                        l.onDownloadCancel();
                        break;
                    case 3:
                        l.onDownloadProgress(progress);
                        break;
                    default:
                        l.onNetworkError();
                        break;
                }
            }
        });
    }
}
