/*
 * Checks LocalDBReporter.reportPlayTime against rows written straight into the antiInfo table, so
 * each case starts from a known stored state. report calls the reporter for one minor with an
 * optional previous result, and stored replaces that player's row. The AntiConfig limits and
 * allowed hours are static fields set at the start of each test; they apply to every call after
 * that.
 */
package com.xiaomi.gamecenter.sdk.anti.core.reporter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.xiaomi.gamecenter.sdk.anti.AntiConfig;
import com.xiaomi.gamecenter.sdk.anti.model.AntiCheatEvent;
import com.xiaomi.hy.dj.example.GameTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

/**
 * Offline play time in mi_anti.db: one row per package and player, reset when the day changes
 * (judged by the stored time plus the monotonic time since), refused over the daily limit or
 * outside the allowed hours.
 */
public class LocalDBReporterTest extends GameTest {
    private static final long MIN = 60_000;
    private static final String PKG = "com.xiaomi.hy.dj";
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Its openId joins the package in the row key, and its user id 42 comes back in the result.
     */
    private final AntiCheatEvent minor = new AntiCheatEvent("42", "open42", "session42");

    private ReportResult report(ReportResult last) {
        return LocalDBReporter.getInstance().reportPlayTime(context, last, minor, null, PKG);
    }

    /** Writes the player's row as an earlier offline report left it. */
    private void stored(long time, long playedMillis, long monotonicAgo) {
        // OPEN_READWRITE without CREATE_IF_NECESSARY needs an existing database; every stored call
        // comes after a report call.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(
                context.getDatabasePath("mi_anti.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE)) {
            ContentValues row = new ContentValues();
            row.put("id", PKG + "|" + minor.getOpenId());
            // System.nanoTime in milliseconds, moved back by monotonicAgo, so the reporter sees
            // that much monotonic time since the write.
            row.put("nano_time", System.nanoTime() / 1_000_000 - monotonicAgo);
            row.put("time", playedMillis);
            row.put("uTime", time);
            row.put("start_time", 0);
            // CONFLICT_REPLACE overwrites the row with the same id, so each call sets the whole
            // stored state.
            db.insertWithOnConflict("antiInfo", null, row, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    private static void assertRefused(int limitType, ReportResult result) {
        assertEquals(6001, result.getResultCode());
        assertEquals(limitType, result.getLimitType());
    }

    @Test
    public void dayChangeAndLimits() {
        // The same limit for both kinds of day, so the day of the week cannot change the results.
        AntiConfig.WEEKDAY_PLAY_LIMIT = AntiConfig.WEEKEND_PLAY_LIMIT = 60 * MIN;
        AntiConfig.EARLIEST_PLAY_TIME = 0;
        // Play is allowed from 0 to 24 h after midnight, so the hours rule refuses nothing until
        // these fields change.
        AntiConfig.LATEST_PLAY_TIME = 24 * 60 * MIN;
        // Before any stored call, the full 60 minutes remain.
        ReportResult first = report(null);
        assertEquals(200, first.getResultCode());
        assertEquals(60 * MIN, first.getRemainingTime());
        assertEquals(60 * MIN, first.getDailyLimit());
        assertTrue(first.getFinished());
        assertEquals(42, first.getUserId());

        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        long midnight = today.getTimeInMillis();
        long noon = midnight + 12 * 60 * MIN;
        // Same day: the stored time counts; 40 of 60 minutes played.
        stored(noon, 40 * MIN, 1_000);
        // 60 − 40 = 20 minutes left.
        assertEquals(20 * MIN, report(null).getRemainingTime());
        // Limit reached: refused with type 2, and the row is not advanced; the refusal may be the
        // previous report of the next call.
        stored(noon, 60 * MIN, 1_000);
        ReportResult refused = report(null);
        assertRefused(2, refused);
        assertRefused(2, report(refused));
        // Written at 23:59 yesterday, two monotonic minutes ago: it is 00:01 now, a new day.
        stored(midnight - MIN, 60 * MIN, 2 * MIN);
        ReportResult newDay = report(null);
        assertEquals(200, newDay.getResultCode());
        // The stored 60 minutes no longer count, so the full limit is back.
        assertEquals(60 * MIN, newDay.getRemainingTime());

        // Outside the allowed hours (noon before the earliest or after the latest): type 4.
        stored(noon, 0, 1_000);
        // The earliest time is 13:00, so noon is too early.
        AntiConfig.EARLIEST_PLAY_TIME = 13 * 60 * MIN;
        assertRefused(4, report(null));
        AntiConfig.EARLIEST_PLAY_TIME = 0;
        // The earliest time is back to 0 and the latest is 11:00, so noon is too late.
        AntiConfig.LATEST_PLAY_TIME = 11 * 60 * MIN;
        assertRefused(4, report(null));
    }

    @Test
    public void continuedOfflineReportsAddTheMonotonicTimeSinceTheLast() throws Exception {
        AntiConfig.WEEKDAY_PLAY_LIMIT = AntiConfig.WEEKEND_PLAY_LIMIT = 60 * MIN;
        AntiConfig.EARLIEST_PLAY_TIME = 0;
        AntiConfig.LATEST_PLAY_TIME = 24 * 60 * MIN;
        ReportResult last = report(null);
        // 200 ms of real monotonic time pass between the two reports.
        Thread.sleep(200);
        ReportResult next = report(last);
        long added = next.getPlayTime() - last.getPlayTime();
        // At least the 200 ms slept, and under a minute, so scheduling delays do not matter.
        assertTrue(added >= 200 && added < 60_000);
        // Remaining time is the limit less the total time played.
        assertEquals(60 * MIN - next.getPlayTime(), next.getRemainingTime());

        // A previous online result that is not what the row holds: the record was not cleared.
        ReportResult online = new ReportResult(PKG);
        // Times of 1 cannot match what the row holds.
        online.setServerTimeStamp(1);
        online.setLocalNanoTime(1);
        assertThrows(IllegalStateException.class, () -> report(online));
    }
}
