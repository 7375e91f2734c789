/*
 * Runs a periodic play-time reporting loop for one package at a time. startReport posts MSG_REPORT
 * to a worker HandlerThread; handleMessage hands it to a cached thread pool where ReportTask calls
 * doReport (online via RemoteReporter, offline via LocalDBReporter), caches the result per package
 * and either reschedules itself or posts a delayed MSG_STATE to a main-thread handler that calls
 * the registered callback. stopReport cancels the loop and may send one last report; release quits
 * the worker thread and shuts down the executor. reportPackage is the shared switch: while it is
 * null, queued report and state messages do nothing.
 */
package com.xiaomi.gamecenter.sdk.anti.core.reporter;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import cn.com.wali.basetool.log.Logger;

import com.xiaomi.gamecenter.sdk.anti.AntiConfig;
import com.xiaomi.gamecenter.sdk.anti.AntiSdkFacade;
import com.xiaomi.gamecenter.sdk.anti.AntiState;
import com.xiaomi.gamecenter.sdk.anti.core.MiAntiManager;
import com.xiaomi.gamecenter.sdk.anti.core.DeviceUtils;
import com.xiaomi.gamecenter.sdk.anti.model.AntiCallback;
import com.xiaomi.gamecenter.sdk.anti.model.AntiCheatEvent;
import com.xiaomi.gamecenter.sdk.anti.model.AntiStatusProvider;

import java.util.Calendar;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ReportManager implements Handler.Callback, ReportController {

    /**
     * Both handlers use this class as their callback, so MSG_STATE is handled on the main thread
     * and the other three on the worker thread.
     */
    private static final int MSG_REPORT = 1;
    private static final int MSG_LAST_REPORT = 2;
    private static final int MSG_STATE = 3;
    private static final int MSG_IMMEDIATE_REPORT = 4;

    public static final int TEN_MINUTES_MILLIS = 10 * 60 * 1000;
    public static final int FIVE_MINUTES_MILLIS = 5 * 60 * 1000;
    public static final int ONE_MINUTE_MILLIS = 60 * 1000;
    public static final int LATE_HOUR = 22;

    // delay for 5s
    static final int DELAY_5S_MILLIS = 5 * 1000;
    // 前台不足60秒则不发送上报请求
    static final int MIN_FOREGROUND_MILLIS = 60 * 1000;

    private Context appContext;
    private HandlerThread workerThread;
    private Handler workerHandler;
    private Handler mainHandler;
    private Random random = new Random();
    /**
     * Package currently being reported; set by startReport and reportImmediately, cleared by
     * finishReport, and checked in handleMessage so stale messages are dropped.
     */
    private String reportPackage;
    private ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * Last result per package: stored by ReportTask on success, read as the fallback when a report
     * fails and as the cache sent back to the server, and removed by doReport, finishReport and
     * LastReportTask.
     */
    private ConcurrentHashMap<String, ReportResult> results = new ConcurrentHashMap<String, ReportResult>();
    /**
     * elapsedRealtime of the last call that passed the 200 ms check; also used to measure
     * foreground time on stop.
     */
    private long lastStartTime = 0;

    /**
     * The worker thread starts here, so each instance holds a live thread until release quits it.
     */
    public ReportManager(Context context) {
        this.appContext = context.getApplicationContext();
        workerThread = new HandlerThread(getClass().getSimpleName());
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper(), this);
        mainHandler = new Handler(Looper.getMainLooper(), this);
    }

    @Override
    public void startReport(String packageName) {
        long now = SystemClock.elapsedRealtime();
        // 200ms内的重复调用直接忽略
        if (lastStartTime != 0 && now - lastStartTime < 200) {
            return;
        }
        lastStartTime = now;

        AntiCheatEvent event = MiAntiManager.getInstance().getStateInfo();
        // No state info, or an unlimited user, starts no loop, although lastStartTime has already
        // been updated above.
        if (event == null || event.isUnlimited()) {
            return;
        }
        this.reportPackage = packageName;
        Logger.info("MiAntiSDK", packageName + " startReport");
        AntiConfig.isStarted = true;
        // 若防沉迷开启, 则30s后做一次上报
        postReport(packageName, AntiSdkFacade.isAntiEnabled() ? 30 * 1000 : 0);
    }

    @Override
    public void stopReport(boolean clearStateInfo) {
        Logger.info("MiAntiSDK", reportPackage + " stopReport");
        // Only acts when AntiConfig.isStarted is set, which startReport does once its checks pass.
        if (AntiConfig.isStarted) {
            finishReport(clearStateInfo, true);
        }
    }

    /**
     * Sends one report outside the loop, without the debounce or unlimited checks; the task
     * neither reads nor stores the cache and does not reschedule.
     */
    public void reportImmediately(String packageName) {
        this.reportPackage = packageName;
        Message message = workerHandler.obtainMessage(MSG_IMMEDIATE_REPORT);
        message.obj = packageName;
        message.sendToTarget();
    }

    private void finishReport(boolean clearStateInfo, boolean finishLast) {
        // A last report is only considered while the loop is live, i.e. a MSG_REPORT is still
        // queued for a current package.
        if (finishLast && !TextUtils.isEmpty(reportPackage)
                && workerHandler.hasMessages(MSG_REPORT)) {
            ReportResult cache = results.get(reportPackage);
            boolean shortForeground = SystemClock.elapsedRealtime() - lastStartTime < MIN_FOREGROUND_MILLIS;
            // 剩余时长接近某个提醒节点(5/10/20分钟)
            boolean reportRemainedTooShort = cache != null
                    && !(cache.getRemainingTime() - FIVE_MINUTES_MILLIS > MIN_FOREGROUND_MILLIS
                    && cache.getRemainingTime() - TEN_MINUTES_MILLIS > MIN_FOREGROUND_MILLIS
                    && cache.getRemainingTime() - TEN_MINUTES_MILLIS * 2 > MIN_FOREGROUND_MILLIS);
            // The remaining-time test reduces to remaining of at most 21 minutes, since the
            // 20-minute term is the smallest: 25 min left gives more than 1 min on every term
            // (false), while 21 min left gives exactly 1 min on the 20-minute term (true). So a
            // last report goes out when a cached result exists and either the session lasted at
            // least 60 s or little time remains.
            if (cache != null && (!shortForeground || reportRemainedTooShort)) {
                Message message = workerHandler.obtainMessage(MSG_LAST_REPORT);
                // arg1 carries clearStateInfo through the queue to LastReportTask.
                message.arg1 = clearStateInfo ? 1 : 0;
                message.obj = reportPackage;
                message.sendToTarget();
                Logger.info("MiAntiSDK", " send MESSAGE_LAST_REPORT");
            } else {
                // Dropping the cache means the next session starts without a previous server
                // timestamp.
                results.remove(reportPackage);
                Logger.info("MiAntiSDK", cache == null ? "no success report, do not send last"
                        : "foreground time too short, do not send last");
            }
        }
        // Runs whether or not a last report was queued; with reportPackage null, a report or state
        // message that escapes removal returns early in handleMessage.
        workerHandler.removeMessages(MSG_REPORT);
        mainHandler.removeMessages(MSG_STATE);
        reportPackage = null;
    }

    @Override
    public void release() {
        // Clears both queues before quitting so no delayed report or state change fires
        // afterwards; executor.shutdown lets running tasks finish but accepts no new ones.
        workerHandler.removeCallbacksAndMessages(null);
        workerThread.quit();
        mainHandler.removeCallbacksAndMessages(null);
        executor.shutdown();
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_REPORT:
                // An empty reportPackage means the loop was stopped; the message is consumed
                // without reporting.
                if (TextUtils.isEmpty(reportPackage)) {
                    return true;
                }
                executor.execute(new ReportTask((String) msg.obj));
                break;
            case MSG_LAST_REPORT:
                // No reportPackage check here, because finishReport clears it right after queuing
                // this message.
                String name = (String) msg.obj;
                Logger.info("MiAntiSDK", name + " send last report");
                executor.execute(new LastReportTask(name, msg.arg1 == 1));
                break;
            case MSG_STATE:
                if (TextUtils.isEmpty(reportPackage)) {
                    return true;
                }
                // Delivers only if the result belongs to the package still being reported, so a
                // notice scheduled before a stop or package switch is dropped; a missing callback
                // is treated as use before init and throws on the main thread.
                if (MiAntiManager.getInstance().getCallback() != null) {
                    ReportResult ret = (ReportResult) msg.obj;
                    if (TextUtils.equals(reportPackage, ret.getPackageName())) {
                        MiAntiManager.getInstance().getCallback()
                                .onAntiStateChanged(ret.getPackageName(), AntiState.fromLevel(msg.arg1), ret);
                    }
                } else {
                    throw new IllegalStateException("should call MiAntiSDK.init first");
                }
                break;
            case MSG_IMMEDIATE_REPORT:
                executor.execute(new ImmediateReportTask((String) msg.obj));
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * One loop step: report, update the cache, then either end the loop through handleReportResult
     * or choose the next delay and any countdown notice from the remaining time.
     */
    private class ReportTask implements Runnable {

        private String packageName;

        public ReportTask(String packageName) {
            this.packageName = packageName;
        }

        @Override
        public void run() {

            Logger.debug("MiAntiSDK", packageName + " send report");
            ReportResult cache = results.get(packageName);
            ReportResult ret = doReport(cache, packageName, false);
            boolean isVisitor = false;
            AntiCheatEvent record = AntiSdkFacade.getRecord();
            if (null != record) {
                isVisitor = record.isVisitor();
            }
            long remainedMills;
            if (ret != null) {
                // doReport removed the entry on success, so it is put back here with the fresh
                // result.
                results.put(packageName, ret);
                if (handleReportResult(ret, packageName)) {
                    return;
                }
                remainedMills = ret.getRemainingTime();
            } else {
                // On failure the last cached result stands in; without one, or if it was not a
                // 200, the loop retries in 5 to 6 minutes with no notice.
                ret = results.get(packageName);
                if (ret == null || ret.getResultCode() != 200) {
                    scheduleReport(packageName);
                    return;
                }
                // 上报失败时用缓存结果扣除已流逝的时间
                remainedMills = ret.getRemainingTime() - (System.nanoTime() / 1000000 - ret.getLocalNanoTime());
            }
            // Obtained up front but sent only in branches that raise a notice.
            Message message = mainHandler.obtainMessage(MSG_STATE);
            //为获取零点时间戳 
            Calendar calendar = Calendar.getInstance();
            //上报返回的服务器时间戳 
            calendar.setTimeInMillis(ret.getServerTimeStamp());
            //从零点开始 
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            //零点时间戳 
            long midnightMillis = calendar.getTimeInMillis();
            //当天零点起经过的时间 
            long sinceMidnightMillis = ret.getServerTimeStamp() - midnightMillis;
            //剩余时间
            long dayLeftMills = AntiConfig.curfewStartMillis - sinceMidnightMillis;
            // Midnight is computed by Calendar in the device's default time zone from the server
            // timestamp. Example: curfewStartMillis 79,200,000 (22:00) and a server time of 21:35
            // give 77,700,000 since midnight, so dayLeftMills is 1,500,000 (25 min). The curfew
            // branch is used only when both curfew bounds are set, curfew comes before the play
            // limit runs out, and the user is not a visitor.
            boolean limitedTotal = AntiConfig.curfewStartMillis > 0 && AntiConfig.curfewEndMillis > 0;
            Logger.info("MiAntiSDK", "isVisitor : " + isVisitor);
            if (limitedTotal && dayLeftMills < remainedMills && !isVisitor) {
                Logger.info("MiAntiSDK", "dayLeftMills : " + dayLeftMills);
                // At or past curfew: notify at once and schedule no further report.
                if (dayLeftMills <= 0) {
                    mainHandler.removeMessages(MSG_STATE);
                    message.arg1 = AntiState.STATE_CAN_NOT_PLAY.getLevel();
                    message.obj = ret;
                    mainHandler.sendMessage(message);
                } else if (dayLeftMills >= TEN_MINUTES_MILLIS * 2
                        && dayLeftMills <= TEN_MINUTES_MILLIS * 2 + TEN_MINUTES_MILLIS / 2) {
                    // Windows are 20 to 25, 10 to 15 and 5 to 10 minutes before curfew, and each
                    // notice fires 5 s after the countdown crosses its mark, e.g. 25 min left
                    // posts STATE_20_MIN_TO_10_PM after 300,000 + 5,000 ms. Between 15 and 20
                    // minutes no notice is posted and only the regular report is scheduled.
                    mainHandler.removeMessages(MSG_STATE);
                    message.arg1 = AntiState.STATE_20_MIN_TO_10_PM.getLevel();
                    message.obj = ret;
                    Logger.info("MiAntiSDK", "STATE_20_MIN_TO_10_PM after "
                            + (dayLeftMills - TEN_MINUTES_MILLIS * 2));
                    mainHandler.sendMessageDelayed(message, dayLeftMills - TEN_MINUTES_MILLIS * 2
                            + DELAY_5S_MILLIS);
                    scheduleReport(packageName);
                } else if (dayLeftMills >= TEN_MINUTES_MILLIS
                        && dayLeftMills <= TEN_MINUTES_MILLIS + TEN_MINUTES_MILLIS / 2) {
                    mainHandler.removeMessages(MSG_STATE);
                    message.arg1 = AntiState.STATE_10_MIN_TO_10_PM.getLevel();
                    message.obj = ret;
                    Logger.info("MiAntiSDK", "STATE_10_MIN_TO_10_PM after "
                            + (dayLeftMills - TEN_MINUTES_MILLIS));
                    mainHandler.sendMessageDelayed(message, dayLeftMills - TEN_MINUTES_MILLIS
                            + DELAY_5S_MILLIS);
                    scheduleReport(packageName);
                } else if (dayLeftMills < TEN_MINUTES_MILLIS
                        && dayLeftMills >= TEN_MINUTES_MILLIS / 2) {
                    mainHandler.removeMessages(MSG_STATE);
                    message.arg1 = AntiState.STATE_5_MIN_TO_10_PM.getLevel();
                    message.obj = ret;
                    Logger.info("MiAntiSDK", "STATE_5_MIN_TO_10_PM after "
                            + (dayLeftMills - TEN_MINUTES_MILLIS / 2));
                    mainHandler.sendMessageDelayed(message, dayLeftMills - TEN_MINUTES_MILLIS / 2
                            + DELAY_5S_MILLIS);
                    scheduleReport(packageName);
                } else if (dayLeftMills < TEN_MINUTES_MILLIS / 2) {
                    // Under 5 minutes to curfew the next report is timed for 5 s after curfew
                    // begins instead of the usual interval.
                    postReport(packageName, dayLeftMills + DELAY_5S_MILLIS);
                } else {
                    scheduleReport(packageName);
                }
            } else if (remainedMills >= TEN_MINUTES_MILLIS * 2
                    && remainedMills <= TEN_MINUTES_MILLIS * 2 + TEN_MINUTES_MILLIS / 2) {
                // Same scheme for the play limit: the 20 to 25 and 10 to 15 minute windows post a
                // notice at the mark plus 5 s, e.g. 22 min left notifies after 120,000 + 5,000 ms;
                // other values of 10 minutes or more only reschedule.
                scheduleReport(packageName);
                mainHandler.removeMessages(MSG_STATE);
                message.arg1 = AntiState.STATE_20_MIN_LEFT.getLevel();
                message.obj = ret;
                Logger.info("MiAntiSDK", "STATE_20_MIN_LEFT after "
                        + (remainedMills - TEN_MINUTES_MILLIS * 2));
                mainHandler.sendMessageDelayed(message, remainedMills - TEN_MINUTES_MILLIS * 2
                        + DELAY_5S_MILLIS);
            } else if (remainedMills >= TEN_MINUTES_MILLIS
                    && remainedMills <= TEN_MINUTES_MILLIS + TEN_MINUTES_MILLIS / 2) {
                scheduleReport(packageName);
                mainHandler.removeMessages(MSG_STATE);
                message.arg1 = AntiState.STATE_10_MIN_LEFT.getLevel();
                message.obj = ret;
                Logger.info("MiAntiSDK", "STATE_10_MIN_LEFT after "
                        + (remainedMills - TEN_MINUTES_MILLIS));
                mainHandler.sendMessageDelayed(message, remainedMills - TEN_MINUTES_MILLIS
                        + DELAY_5S_MILLIS);
            } else if (remainedMills >= TEN_MINUTES_MILLIS) {
                scheduleReport(packageName);
            } else if (remainedMills >= TEN_MINUTES_MILLIS / 2) {
                mainHandler.removeMessages(MSG_STATE);
                message.arg1 = AntiState.STATE_5_MIN_LEFT.getLevel();
                message.obj = ret;
                mainHandler.sendMessageDelayed(message, remainedMills - TEN_MINUTES_MILLIS / 2
                        + DELAY_5S_MILLIS);
                Logger.debug("MiAntiSDK", packageName + " less than 10 min  : "
                        + remainedMills);
                scheduleReport(packageName);
            } else if (remainedMills == 0 && ret.getResultCode() == 200) {
                // Zero remaining with a 200 code keeps the normal cycle rather than the immediate
                // re-report below.
                Logger.debug("MiAntiSDK", "continue report as normal");
                scheduleReport(packageName);
            } else {
                // Under 5 minutes the next report is posted for when the time should run out,
                // clamped to 0 so a negative fallback value sends at once.
                postReport(packageName, remainedMills > 0 ? remainedMills : 0);
                Logger.debug("MiAntiSDK", packageName + " less than 5 min");
            }
        }
    }

    /**
     * Passes a null cache, so no previous server timestamp is sent, and ignores what
     * handleReportResult returns, so the result is neither cached nor used to schedule another
     * report.
     */
    private class ImmediateReportTask implements Runnable {

        private String packageName;

        public ImmediateReportTask(String packageName) {
            this.packageName = packageName;
        }

        @Override
        public void run() {
            Logger.debug("MiAntiSDK", packageName + " send report");
            ReportResult ret = doReport(null, packageName, false);
            handleReportResult(ret, packageName);
        }
    }

    /**
     * @return 是否结束上报循环
     */
    private boolean handleReportResult(ReportResult result, String packageName) {
        Message message = mainHandler.obtainMessage(MSG_STATE);
        // Returns false, continuing the loop, for a missing result or a 200 code; every other
        // outcome ends the loop, and all but the early returns below post a state message.
        if (result == null) {
            return false;
        }
        if (result.getResultCode() == 200) {
            return false;
        }
        if (result.getResultCode() == 6001) {
            Logger.info("MiAntiSDK", "limitType : " + result.getLimitType());
            // For code 6001 the limit type picks the state; type 0 stops reporting altogether, and
            // types 2 to 4 end the loop silently when the matching limit is not configured
            // locally.
            switch (result.getLimitType()) {
                case 0:
                    stopReport(false);
                    return true;
                case 1:
                    message.arg1 = AntiState.STATE_VISITOR_NO_TIME_LEFT.getLevel();
                    break;
                case 2:
                    if (AntiConfig.dailyLimitMillis <= 0) {
                        return true;
                    }
                    message.arg1 = AntiState.STATE_NO_TIME_LEFT.getLevel();
                    break;
                case 3:
                    if (AntiConfig.holidayLimitMillis <= 0) {
                        return true;
                    }
                    message.arg1 = AntiState.STATE_NO_TIME_LEFT.getLevel();
                    break;
                case 4:
                    if (AntiConfig.curfewStartMillis <= 0 || AntiConfig.curfewEndMillis <= 0) {
                        return true;
                    }
                    message.arg1 = AntiState.STATE_CAN_NOT_PLAY.getLevel();
                    break;
                // Unlisted limit types, and non-200 codes other than 6001, post the message with
                // arg1 left as obtainMessage set it.
                default:
                    break;
            }
        }
        message.obj = result;
        // 旧的上报状态无效
        mainHandler.removeMessages(message.what);
        message.sendToTarget();
        return true;
    }

    /**
     * Final report on stop. The cached entry is removed first so the next session starts without
     * it, and clearStateInfo clears the state info inside doReport.
     */
    private class LastReportTask implements Runnable {

        private String packageName;
        private boolean clearStateInfo;

        public LastReportTask(String packageName, boolean clearStateInfo) {
            this.packageName = packageName;
            this.clearStateInfo = clearStateInfo;
        }

        @Override
        public void run() {
            ReportResult cache = results.get(packageName);
            results.remove(packageName);
            // Runs after finishReport has cleared reportPackage and ignores the result, so nothing
            // is cached or rescheduled.
            doReport(cache, packageName, clearStateInfo);
        }
    }

    /**
     * Normal interval: 300,000 ms plus a random 0 to 59,999 ms, so the next report lands between 5
     * and just under 6 minutes out.
     */
    private void scheduleReport(String packageName) {
        postReport(packageName, FIVE_MINUTES_MILLIS + random.nextInt(ONE_MINUTE_MILLIS));
    }

    private void postReport(String packageName, long delay) {
        // Keeps at most one MSG_REPORT queued; a new post replaces any pending one, which
        // finishReport relies on through hasMessages.
        workerHandler.removeMessages(MSG_REPORT);
        Message message = workerHandler.obtainMessage(MSG_REPORT);
        message.obj = packageName;
        workerHandler.sendMessageDelayed(message, delay);
        Logger.debug("MiAntiSDK", packageName + " report after " + delay);
    }

    /**
     * Returns the online result, the offline record result, or null when offline and not every
     * local limit is configured.
     */
    private ReportResult doReport(ReportResult cache, String packageName, boolean clearStateInfo) {
        AntiCheatEvent sessionInfo = MiAntiManager.getInstance().getStateInfo();
        AntiCallback deviceInfo = MiAntiManager.getInstance().getDeviceInfo();
        AntiStatusProvider appInfo = MiAntiManager.getInstance().getConfigInfo();
        // The three infos were read first, so even a clearing last report still carries the
        // session info.
        if (clearStateInfo) {
            MiAntiManager.getInstance().setStateInfo(null);
        }
        long localTime = 0;
        ReportResult ret = null;
        // 有网络时带上本地记录的时长上报, 否则记录到本地
        if (DeviceUtils.isNetworkConnected(appContext)) {
            // Offline play time is merged only when there is no usable cache (none, or finished)
            // and its record timestamp times[1] falls on the same day as now; times[0] is the play
            // time sent as the delta.
            if (null == cache || cache.getFinished()) {
                long[] times = LocalDBReporter.getInstance().queryPlayTime(appContext,
                        packageName);
                if (times != null
                        && LocalDBReporter.getInstance().isSameDay(times[1],
                        System.currentTimeMillis())) {
                    localTime = times[0];
                }
            }
            // With offline time to send, the cache is dropped so the request goes out with a
            // server timestamp of 0.
            if (localTime > 0) {
                cache = null;
            }
            ret = RemoteReporter.requestReport(appContext, cache, sessionInfo, deviceInfo, appInfo, packageName, localTime);
            if (ret != null) {
                // A successful upload clears the offline record and the cached entry; ReportTask
                // puts the entry back with the new result.
                LocalDBReporter.getInstance().clearRecord(appContext, sessionInfo, deviceInfo, packageName);
                results.remove(packageName);
            }
        } else if (AntiConfig.curfewStartMillis > 0 && AntiConfig.curfewEndMillis > 0
                && AntiConfig.holidayLimitMillis > 0 && AntiConfig.dailyLimitMillis > 0) {
            // Offline play is recorded only when all four limit settings are positive; otherwise
            // ret stays null.
            ret = LocalDBReporter.getInstance().reportPlayTime(appContext, cache, sessionInfo, deviceInfo, packageName);
        }
        return ret;
    }

}
