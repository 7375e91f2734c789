/*
 * Drives ReportManager's report loop through simulated time with advance, and checks to within a
 * few seconds when AntiState notices reach the MiAntiManager callback and when the next time
 * report goes out. listen records each state in order. expectNotice and nextReport measure from
 * the last report. Each quota or curfewIn call sets the case that the following report's answer
 * falls into, so the calls must follow the order the loop itself takes.
 */
package com.xiaomi.gamecenter.sdk.anti.core;

import static org.junit.Assert.assertEquals;

import com.xiaomi.gamecenter.sdk.anti.AntiConfig;
import com.xiaomi.gamecenter.sdk.anti.AntiGameTest;
import com.xiaomi.gamecenter.sdk.anti.AntiState;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * ReportManager's scheduling after a 200 answer: each notice node (20, 10, 5 minutes left of the
 * quota or before the curfew) has a window above it, and its notice comes 5 s past the node; the
 * next report follows 5 to 6 minutes later, or sooner when under 5 minutes remain.
 */
public class ReportWindowsTest extends AntiGameTest {
    /**
     * One entry per callback, in arrival order. It is never cleared, so counts and indices cover
     * the whole test method.
     */
    private final List<AntiState> states = new ArrayList<>();

    private void listen() {
        // Replaces any earlier callback; the package and result are dropped and only the state is
        // kept.
        MiAntiManager.getInstance().callback = (pkg, state, result) -> states.add(state);
    }

    /** The notice comes about `gap` after the last report (+5 s), and nothing before. */
    private void expectNotice(long gap, AntiState state) {
        int before = states.size();
        // Stops 2 s short of the due moment, so an early notice fails the count check; for a
        // 2-minute gap this is 118 s.
        advance(gap - 2_000);
        assertEquals(before, states.size());
        // 8 s more reaches gap + 6 s, which is past the 5 s offset with 1 s to spare. Exactly one
        // new state is allowed, so a duplicate notice also fails.
        advance(8_000);
        assertEquals(before + 1, states.size());
        assertEquals(state, states.get(before));
    }

    /** The loop's next report comes 5 to 6 minutes after the last one; `elapsed` has passed since. */
    private void nextReport(long elapsed) throws Exception {
        int n = reports().size();
        // Lands 5 s before the 5-minute mark. For elapsed = 2 min 6 s it advances 300 − 5 − 126 =
        // 169 s.
        advance(5 * MIN - 5_000 - elapsed);
        assertEquals(n, reports().size());
        // 66 s more ends 1 s past the 6-minute mark, and then exactly one new report is awaited.
        advance(66_000);
        awaitReports(n + 1);
    }

    @Test
    public void quotaLeftSchedulesTheNoticeOfItsWindow() throws Exception {
        playAsMinor(22, 0);
        listen();
        expectNotice(2 * MIN, AntiState.STATE_20_MIN_LEFT);
        quota(17);
        // The elapsed time is what expectNotice advanced: (2 min − 2 s) + 8 s = 2 min 6 s.
        nextReport(2 * MIN + 6_000);
        // 17 minutes is between the windows: no notice, the loop goes on.
        quota(12);
        nextReport(0);
        assertEquals(1, states.size());
        // With 12 minutes left, the 10-minute node is 2 minutes away, so the notice is due at 2
        // min 5 s.
        expectNotice(2 * MIN, AntiState.STATE_10_MIN_LEFT);
        quota(7);
        nextReport(2 * MIN + 6_000);
        expectNotice(2 * MIN, AntiState.STATE_5_MIN_LEFT);
        quota(3);
        nextReport(2 * MIN + 6_000);
        // Under 5 minutes the next report comes when the quota runs out, with no notice.
        advance(3 * MIN - 5_000);
        // One report from the start, plus one from each of the four nextReport calls.
        assertEquals(5, reports().size());
        advance(10_000);
        awaitReports(6);
        assertEquals(3, states.size());
    }

    /** Puts the curfew the given minutes after now (the stand-in has none; the SDK's own check runs). */
    private static void curfewIn(long minutes) {
        // Milliseconds since local midnight, built from the calendar fields. At 21:38:00.000 this
        // is (21·60 + 38)·60·1000 = 77,880,000, and curfewIn(22) then puts the start at
        // 79,200,000, which is 22:00.
        Calendar now = Calendar.getInstance();
        long sinceMidnight = ((now.get(Calendar.HOUR_OF_DAY) * 60L + now.get(Calendar.MINUTE)) * 60
                + now.get(Calendar.SECOND)) * 1000 + now.get(Calendar.MILLISECOND);
        AntiConfig.curfewStartMillis = sinceMidnight + minutes * MIN;
        // The end is fixed at 8 h after midnight, whatever start is set.
        AntiConfig.curfewEndMillis = 8 * 60 * MIN;
    }

    @Test
    public void curfewComingBeforeTheQuotaEndsSchedulesItsOwnNotices() throws Exception {
        playAsMinor(90, 0);
        listen();
        // Set before the report that must see it, so that the report's answer falls into the
        // 20-minute curfew window.
        curfewIn(22);
        nextReport(0);
        expectNotice(2 * MIN, AntiState.STATE_20_MIN_TO_10_PM);
        curfewIn(12);
        nextReport(2 * MIN + 6_000);
        expectNotice(2 * MIN, AntiState.STATE_10_MIN_TO_10_PM);
        curfewIn(7);
        nextReport(2 * MIN + 6_000);
        expectNotice(2 * MIN, AntiState.STATE_5_MIN_TO_10_PM);
        curfewIn(3);
        nextReport(2 * MIN + 6_000);
        // Under 5 minutes: the next report comes 5 s after the curfew starts.
        curfewIn(-1);
        advance(3 * MIN);
        assertEquals(5, reports().size());
        advance(10_000);
        awaitReports(6);
        // The curfew has begun: the notice comes at once and the loop ends.
        assertEquals(AntiState.STATE_CAN_NOT_PLAY, states.get(3));
        advance(10 * MIN);
        assertEquals(6, reports().size());
        assertEquals(4, states.size());
    }
}
