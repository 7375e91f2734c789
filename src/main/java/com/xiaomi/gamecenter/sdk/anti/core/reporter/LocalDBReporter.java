/*
 * Keeps a running daily play-time total per app and user in a local SQLite table, and decides
 * whether play may go on. Each row is keyed by packageName|openId when an AntiCheatEvent is given,
 * or by packageName|unionId when only an AntiCallback is. reportPlayTime reads the newest row,
 * checks it against the ReportResult the caller got from the previous call, and adds the time
 * elapsed on a monotonic millisecond counter. It then applies the allowed hours and the weekday or
 * weekend limit, and writes a new row only when play is allowed. clearRecord deletes the row and
 * queryPlayTime reads it back, and each of the three opens and closes its own helper and database.
 */
package com.xiaomi.gamecenter.sdk.anti.core.reporter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.com.wali.basetool.log.Logger;

import com.xiaomi.gamecenter.sdk.anti.AntiConfig;
import com.xiaomi.gamecenter.sdk.anti.model.AntiCallback;
import com.xiaomi.gamecenter.sdk.anti.model.AntiCheatEvent;
import com.xiaomi.gamecenter.sdk.anti.core.MiAntiManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class LocalDBReporter {

    /**
     * Built eagerly when the class loads; every caller shares this instance and its dateFormat.
     */
    private static final LocalDBReporter INSTANCE = new LocalDBReporter();

    public static LocalDBReporter getInstance() {
        return INSTANCE;
    }

    private LocalDBReporter() {}

    /**
     * Used only to format timestamps for log lines, in the device's default locale and time zone.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private static final String TABLE_NAME = "antiInfo";

    /**
     * id is the primary key, built as packageName|openId or packageName|unionId. time holds the
     * accumulated play millis, nano_time the monotonic millis at write, and uTime the wall-clock
     * millis at write.
     */
    private static final String COLUMN_ID = "id";
    private static final String COLUMN_FUID = "fuid";
    private static final String COLUMN_OPEN_ID = "openId";
    private static final String COLUMN_OPEN_SESSION = "openSession";
    private static final String COLUMN_UNION_ID = "unionId";
    private static final String COLUMN_PACKAGE_NAME = "packageName";
    private static final String COLUMN_TIME = "time";
    private static final String COLUMN_NANO_TIME = "nano_time";
    private static final String COLUMN_U_TIME = "uTime";
    private static final String COLUMN_START_TIME = "start_time";

    /**
     * Because id is the primary key and inserts replace on conflict, this clause matches at most
     * one row.
     */
    private static final String WHERE_ID_CLAUSE = COLUMN_ID + "=?";

    /**
     * lastReport is the result this method returned on the previous call, or null on the first
     * one. Throws IllegalStateException when the stored row and lastReport disagree. Synchronized
     * so that the read, the checks and the write run as one step on the shared instance.
     */
    public synchronized ReportResult reportPlayTime(Context context, ReportResult lastReport,
                                                    AntiCheatEvent event, AntiCallback callback,
                                                    String packageName) {
        long currentTime = Calendar.getInstance().getTimeInMillis();
        // Milliseconds on the monotonic clock, which ignores changes to the device clock; for
        // example, 5,000,000,000 ns gives 5000.
        long currentNanoTime = System.nanoTime() / 1000000;
        long playTime = 0;
        long startTime = 0;
        long dailyLimit;
        // 判断周末
        int dayOfWeek = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        // The day of week comes from the default time zone, so Saturday and Sunday get the weekend
        // limit.
        if (dayOfWeek == Calendar.SUNDAY || dayOfWeek == Calendar.SATURDAY) {
            dailyLimit = AntiConfig.WEEKEND_PLAY_LIMIT;
        } else {
            dailyLimit = AntiConfig.WEEKDAY_PLAY_LIMIT;
        }
        ReportResult reportResult = new ReportResult(packageName);
        // 先假设上报都是成功的
        reportResult.setResultCode(200);
        ReportDbHelper helper = new ReportDbHelper(context);
        SQLiteDatabase dbase = helper.getWritableDatabase();
        try {
            // Null when there is no row, or when both event and callback are null.
            DBRecord record = queryRecord(dbase, event, callback, packageName);
            if (null != record) {
                // A refused (6001) previous report wrote no row, so only the row is read.
                if (null != lastReport && lastReport.getResultCode() != 6001) {
                    // Both the wall time and the monotonic time must differ for this branch to
                    // run. An unfinished lastReport throws at once, while a finished one logs both
                    // sides and then throws.
                    if (lastReport.getServerTimeStamp() != record.getServerTimeStamp() &&
                            lastReport.getLocalNanoTime() != record.getLocalNanoTime()) {
                        if (!lastReport.getFinished()) {
                            Logger.debug("MiAntiSDK",
                                    "上次的服务器请求后，没有删除本地记录！！！");
                            throw new IllegalStateException("上次的服务器请求后，没有删除本地记录！！！");
                        }
                        Logger.debug("MiAntiSDK", "lastReport.getServerTimeStamp() : " +
                                dateFormat.format(new Date(lastReport.getServerTimeStamp())));
                        Logger.debug("MiAntiSDK", "lastDbRecord.getServerTimeStamp() : " +
                                dateFormat.format(new Date(record.getServerTimeStamp())));
                        Logger.debug("MiAntiSDK", "lastReport.getLocalNanoTime() : " +
                                lastReport.getLocalNanoTime());
                        Logger.debug("MiAntiSDK", "lastDbRecord.getLocalNanoTime() : " +
                                record.getLocalNanoTime());
                        Logger.debug("MiAntiSDK", "连续的本地记录，但是时间却不连续！！！");
                        throw new IllegalStateException("连续的本地记录，但是时间却不连续！！！");
                    }
                    // Equal monotonic times mean the row was written by the call that produced
                    // lastReport, so the current time is rebuilt from the row rather than read
                    // from the device clock.
                    if (lastReport.getLocalNanoTime() == record.getLocalNanoTime()) {
                        currentTime = fixCurrentTime(record, currentTime, currentNanoTime);
                    }
                    playTime = record.getPlayTime();
                    // Time is added only while the stored total is below the limit. Example: a
                    // stored 3,000,000 with lastReport at 10,000 and now at 70,000 gives
                    // 3,060,000. At or above the limit, the stored total stays as it is and
                    // startTime stays 0.
                    if (playTime < dailyLimit) {
                        Logger.debug("MiAntiSDK", "local db time append nanoMills ！！！");
                        startTime = record.startTime;
                        playTime += (currentNanoTime - lastReport.getLocalNanoTime());
                    }
                } else {
                    // When the counter is at or below the row's value, for example after it has
                    // restarted, the device clock is used as it is.
                    if (currentNanoTime > record.getLocalNanoTime()) {
                        currentTime = fixCurrentTime(record, currentTime, currentNanoTime);
                    }
                    // On a new calendar day, playTime and startTime stay 0, so the daily count
                    // starts again.
                    if (isSameDay(currentTime, record.getServerTimeStamp())) {
                        Logger.debug("MiAntiSDK", "same day ！！！");
                        startTime = record.startTime;
                        playTime = record.getPlayTime();
                    } else {
                        Logger.error("MiAntiSDK", "day changed！！！");
                    }
                }
            } else {
                if (null == lastReport) {
                    Logger.error("MiAntiSDK", "no local record");
                } else {
                    Logger.debug("MiAntiSDK", "append last report！！！");
                    startTime = lastReport.getPlayTime();
                    // Without a row, play goes on from lastReport's total. Example: total 600,000,
                    // lastReport at 10,000, now at 40,000 gives 630,000.
                    playTime = lastReport.getPlayTime() + (currentNanoTime - lastReport.getLocalNanoTime());
                }
            }

            // The next steps zero the clock fields to find local midnight. sinceMidnightMillis is
            // the milliseconds since then, so 21:30 gives 77_400_000.
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(currentTime);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);

            long sinceMidnightMillis = currentTime - calendar.getTimeInMillis();

            // Outside the allowed hours, the result is code 6001 with limitType 4. Reaching the
            // daily limit gives 6001 with limitType 2.
            if (sinceMidnightMillis < AntiConfig.EARLIEST_PLAY_TIME) {
                reportResult.setResultCode(6001);
                reportResult.setLimitType(4);
            } else if (sinceMidnightMillis > AntiConfig.LATEST_PLAY_TIME) {
                reportResult.setResultCode(6001);
                reportResult.setLimitType(4);
            } else if (playTime >= dailyLimit) {
                reportResult.setResultCode(6001);
                reportResult.setLimitType(2);
            } else {
                // Example: a limit of 5,400,000 with playTime 3,060,000 leaves 2,340,000 ms.
                reportResult.setRemainingTime(dailyLimit - playTime);
            }

            if (reportResult.getResultCode() == 200) {
                // Replaces any row with the same id, so the table keeps one current row per key. A
                // refused result leaves the stored row untouched.
                helper.insertRecord(dbase, event, callback, packageName, playTime, currentNanoTime,
                        currentTime, startTime);
            }
            if (null != event) {
                // Long.parseLong throws NumberFormatException when the fuid isn't numeric, and
                // then finished is never set. On the callback path, userId stays 0.
                reportResult.setUserId(Long.parseLong(event.getFuid()));
            }
            reportResult.setPlayTime(playTime);
            // The next call compares these values with its row as lastReport, so they must match
            // what insertRecord has just stored.
            reportResult.setServerTimeStamp(currentTime);
            reportResult.setLocalNanoTime(currentNanoTime);
            reportResult.setDailyLimit(dailyLimit);
            reportResult.setFinished(true);
        } finally {
            // Runs on the thrown IllegalStateException too, so the database and helper are always
            // released.
            if (dbase != null) {
                dbase.close();
            }
            helper.close();
        }
        Logger.info("MiAntiSDK", packageName + " play time : " + playTime);
        return reportResult;
    }

    /**
     * Builds a record from the row with the greatest uTime. It maps uTime to serverTimeStamp, time
     * to playTime and nano_time to localNanoTime. Returns null when neither event nor callback is
     * given, or when no row matches.
     */
    private DBRecord queryRecord(SQLiteDatabase dbase, AntiCheatEvent event,
                                 AntiCallback callback, String packageName) {
        Cursor cursor = null;
        DBRecord record = null;
        try {
            if (null != event) {
                cursor = dbase.query(
                        TABLE_NAME, new String[]{
                                COLUMN_NANO_TIME, COLUMN_TIME, COLUMN_U_TIME, COLUMN_START_TIME},
                        WHERE_ID_CLAUSE, new String[]{packageName + "|" + event.getOpenId()},
                        null, null, null
                );
            } else if (null != callback) {
                cursor = dbase.query(
                        TABLE_NAME, new String[]{
                                COLUMN_NANO_TIME, COLUMN_TIME, COLUMN_U_TIME, COLUMN_START_TIME},
                        WHERE_ID_CLAUSE, new String[]{packageName + "|" + callback.getUnionId()},
                        null, null, null
                );
            }
            if (cursor != null && cursor.getCount() > 0) {
                // maxTime starts at 0, so a row whose uTime is 0 or less is never chosen and its
                // fields stay 0.
                long maxTime = 0, time = 0, nanoTime = 0, curUTime, startTime = 0;
                while (cursor.moveToNext()) {
                    curUTime = cursor.getLong(cursor.getColumnIndex(COLUMN_U_TIME));
                    Logger.info("MiAntiSDK", "**** : " + dateFormat.format(new Date(curUTime)));
                    if (curUTime > maxTime) {
                        maxTime = curUTime;
                        nanoTime = cursor.getLong(cursor.getColumnIndex(COLUMN_NANO_TIME));
                        time = cursor.getLong(cursor.getColumnIndex(COLUMN_TIME));
                        startTime = cursor.getLong(cursor.getColumnIndex(COLUMN_START_TIME));
                    }
                }
                record = new DBRecord();
                record.setLocalNanoTime(nanoTime);
                record.setPlayTime(time);
                record.setServerTimeStamp(maxTime);
                record.startTime = startTime;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return record;
    }

    /**
     * Compares year, month and day of month only, so 09:00 and 23:59 on one date count as the same
     * day.
     */
    boolean isSameDay(Calendar lastRecordCalendar, Calendar newTimeCalendar) {
        return lastRecordCalendar.get(Calendar.YEAR) == newTimeCalendar.get(Calendar.YEAR) &&
                lastRecordCalendar.get(Calendar.MONTH) == newTimeCalendar.get(Calendar.MONTH) &&
                lastRecordCalendar.get(Calendar.DAY_OF_MONTH) == (newTimeCalendar.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Both calendars use the default time zone, so 23:59 and 00:01 on the next date give false.
     */
    boolean isSameDay(long lastRecordTime, long newTime) {
        Calendar lastRecordCalendar = Calendar.getInstance();
        lastRecordCalendar.setTimeInMillis(lastRecordTime);

        Calendar newTimeCalendar = Calendar.getInstance();
        newTimeCalendar.setTimeInMillis(newTime);

        return isSameDay(lastRecordCalendar, newTimeCalendar);
    }

    private long fixCurrentTime(ReportResult lastDbRecord, long currTime, long currNanoTime) {
        // 根据本地的系统时间来校准当前的时间
        Logger.debug("MiAntiSDK", "last record   : " +
                dateFormat.format(new Date(lastDbRecord.getServerTimeStamp())));
        Logger.debug("MiAntiSDK", "now time      : " + dateFormat.format(new Date(currTime)));
        Logger.debug("MiAntiSDK", "last nanoTime      : " + lastDbRecord.getLocalNanoTime());
        Logger.debug("MiAntiSDK", "now nanoTime      : " + currNanoTime);
        long realTimeMills = currNanoTime - lastDbRecord.getLocalNanoTime();
        // This simplifies to the row's wall time plus the monotonic time elapsed since the row, so
        // currTime cancels out and device clock changes are ignored. Example: uTime 1,000,000,
        // nano_time 10,000 and now 70,000 give 1,060,000.
        long realNow = currTime - (currTime - lastDbRecord.getServerTimeStamp() - realTimeMills);
        Logger.debug("MiAntiSDK", "fixed now time: " + dateFormat.format(new Date(realNow)));
        return realNow;
    }

    /**
     * Deletes the row for this key. When both event and callback are null, nothing is deleted.
     */
    void clearRecord(Context context, AntiCheatEvent event, AntiCallback callback, String packageName) {
        ReportDbHelper helper = new ReportDbHelper(context);
        SQLiteDatabase dbase = helper.getReadableDatabase();
        try {
            helper.deleteRecord(dbase, event, callback, packageName);
        } finally {
            if (dbase != null) {
                dbase.close();
            }
            helper.close();
        }
    }

    /**
     * Returns [time minus start_time, uTime] from the last row the cursor reads, or [0, 0] when no
     * row matches. The key comes from the state and device info held by MiAntiManager.
     */
    long[] queryPlayTime(Context context, String packageName) {
        long playTime = 0;
        long recordTime = 0;
        ReportDbHelper helper = new ReportDbHelper(context);
        SQLiteDatabase dbase = helper.getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = helper.queryRecordCursor(
                    dbase, MiAntiManager.getInstance().getStateInfo(),
                    MiAntiManager.getInstance().getDeviceInfo(), packageName
            );
            while (cursor.moveToNext()) {
                playTime = cursor.getLong(cursor.getColumnIndex(COLUMN_TIME));
                recordTime = cursor.getLong(cursor.getColumnIndex(COLUMN_U_TIME));
                playTime -= cursor.getLong(cursor.getColumnIndex(COLUMN_START_TIME));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (dbase != null) {
                dbase.close();
            }
            helper.close();
        }
        long[] result = new long[2];
        result[0] = playTime;
        result[1] = recordTime;
        return result;
    }

    /**
     * Opens mi_anti.db at version 1. Each reporter method creates a fresh helper and closes it
     * when it finishes.
     */
    private class ReportDbHelper extends SQLiteOpenHelper {

        static final int DATABASE_VERSION = 1;
        static final String DATABASE_NAME = "mi_anti.db";

        ReportDbHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Under SQLite's affinity rules, the LONG columns get NUMERIC affinity, so whole
            // numbers are stored as integers. The varchar lengths aren't enforced by SQLite.
            String sql = String.format(Locale.getDefault(),
                    "CREATE TABLE IF NOT EXISTS %s (" +
                            "%s TEXT primary key, " + // ID
                            "%s varchar(64)," +        // fuid
                            "%s varchar(64), " +       // openId
                            "%s varchar(64), " +       // openSession
                            "%s varchar(64), " +        // unionId
                            "%s TEXT, " +              // packageName
                            "%s LONG, " +              // nanoTime
                            "%s LONG, " +             // time
                            "%s LONG, " +             // uTime
                            "%s LONG)",                // startTime
                    TABLE_NAME,
                    COLUMN_ID, COLUMN_FUID, COLUMN_OPEN_ID, COLUMN_OPEN_SESSION, COLUMN_UNION_ID,
                    COLUMN_PACKAGE_NAME,
                    COLUMN_NANO_TIME, COLUMN_TIME, COLUMN_U_TIME, COLUMN_START_TIME
            );
            Logger.debug("MiAntiSDK", sql);
            db.execSQL(sql);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }

        /**
         * Returns null when both event and callback are null. Otherwise the caller must close the
         * cursor.
         */
        Cursor queryRecordCursor(SQLiteDatabase dbase, AntiCheatEvent event,
                                 AntiCallback callback, String packageName) {
            Cursor cursor = null;
            if (null != event) {
                cursor = dbase.query(TABLE_NAME, new String[]{
                        COLUMN_NANO_TIME, COLUMN_TIME, COLUMN_U_TIME, COLUMN_START_TIME},
                        WHERE_ID_CLAUSE, new String[]{packageName + "|" + event.getOpenId()},
                        null, null, null);
            } else if (null != callback) {
                cursor = dbase.query(TABLE_NAME, new String[]{
                        COLUMN_NANO_TIME, COLUMN_TIME, COLUMN_U_TIME, COLUMN_START_TIME},
                        WHERE_ID_CLAUSE, new String[]{packageName + "|" + callback.getUnionId()},
                        null, null, null);
            }
            return cursor;
        }

        /**
         * Reads the openSession column too, keyed by openId, so event must be non-null.
         */
        Cursor queryOpenSession(SQLiteDatabase dbase, AntiCheatEvent event, String packageName) {
            return dbase.query(TABLE_NAME, new String[]{
                    COLUMN_OPEN_SESSION, COLUMN_NANO_TIME, COLUMN_TIME, COLUMN_U_TIME},
                    WHERE_ID_CLAUSE, new String[]{packageName + "|" + event.getOpenId()},
                    null, null, null);
        }

        /**
         * Keyed by unionId, so callback must be non-null.
         */
        Cursor queryUnionRecords(SQLiteDatabase dbase, AntiCallback callback, String packageName) {
            return dbase.query(TABLE_NAME, new String[]{
                    COLUMN_NANO_TIME, COLUMN_TIME, COLUMN_U_TIME},
                    WHERE_ID_CLAUSE, new String[]{packageName + "|" + callback.getUnionId()},
                    null, null, null);
        }

        /**
         * As with query and insert, event takes precedence over callback when both are given.
         */
        void deleteRecord(SQLiteDatabase dbase, AntiCheatEvent event,
                          AntiCallback callback, String packageName) {
            if (null != event) {
                dbase.delete(TABLE_NAME, WHERE_ID_CLAUSE,
                        new String[]{packageName + "|" + event.getOpenId()});
            } else if (null != callback) {
                dbase.delete(TABLE_NAME, WHERE_ID_CLAUSE,
                        new String[]{packageName + "|" + callback.getUnionId()});
            }
        }

        /**
         * Event rows also store fuid, openId and openSession, while callback rows store unionId.
         * CONFLICT_REPLACE deletes the old row with the same id before inserting this one.
         */
        void insertRecord(SQLiteDatabase dbase, AntiCheatEvent event, AntiCallback callback,
                         String packageName, long playTime, long nanoTime, long currTime,
                         long startTime) {
            ContentValues values = new ContentValues();
            values.put(COLUMN_NANO_TIME, nanoTime);
            values.put(COLUMN_TIME, playTime);
            values.put(COLUMN_U_TIME, currTime);
            values.put(COLUMN_START_TIME, startTime);
            if (null != event) {
                values.put(COLUMN_ID, packageName + "|" + event.getOpenId());
                values.put(COLUMN_FUID, event.getFuid());
                values.put(COLUMN_OPEN_ID, event.getOpenId());
                values.put(COLUMN_OPEN_SESSION, event.getOpenSession());
            } else if (null != callback) {
                values.put(COLUMN_ID, packageName + "|" + callback.getUnionId());
                values.put(COLUMN_UNION_ID, callback.getUnionId());
            }
            values.put(COLUMN_PACKAGE_NAME, packageName);
            dbase.insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    /**
     * A ReportResult with the row's start_time added, so fixCurrentTime can take it directly.
     */
    private class DBRecord extends ReportResult {
        long startTime;
    }
}
