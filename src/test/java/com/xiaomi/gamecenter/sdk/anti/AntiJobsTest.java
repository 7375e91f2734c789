/*
 * Robolectric tests of the running anti-addiction jobs for a minor's game, all starting from
 * AntiGameTest.playAsMinor. Each test moves the clock with advance and inspects the requests
 * StandInGameServer received. They cover the periodic report and its parameters, play kept in a
 * local SQLite table while offline and sent later, and the last report on stop. They also cover
 * the loop with anti mode off, and the alert and marquee shown as the quota runs low.
 */
package com.xiaomi.gamecenter.sdk.anti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;

import com.xiaomi.gamecenter.sdk.anti.ui.MiAntiAlertActivity;
import com.xiaomi.hy.dj.HyDJ;
import com.xiaomi.hy.dj.example.DemoGameActivity;
import com.xiaomi.hy.dj.milink.VerifyConfig;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

/**
 * The anti-addiction jobs as a minor's game runs them: the report loop, offline play, stopping,
 * the alert and the marquee.
 */
public class AntiJobsTest extends AntiGameTest {

    @Test
    public void reportLoopSendsPlayTimeEveryFiveToSixMinutes() throws Exception {
        // Quota 90 with nothing played, so every report is accepted and the loop keeps running.
        DemoGameActivity activity = playAsMinor(90, 0);
        Map<String, String> first = reports().get(0);
        assertEquals(VerifyConfig.uid, first.get("fuid"));
        assertEquals(activity.getPackageName(), first.get("packageName"));
        // The player is a verified minor, so visitor is "0". The first report has no server time
        // yet and sends "0".
        assertEquals("0", first.get("visitor"));
        assertEquals("0", first.get("serverTimeStamp"));
        // 295,000 ms after the first report is still too early for the second.
        advance(5 * MIN - 5_000);
        assertEquals(1, reports().size());
        // Another 66,000 ms makes 361,000 ms, or 6 min 1 s, which is past the five-to-six-minute
        // window, so the second report must have come.
        advance(66_000);
        awaitReports(2);
        // The next report continues from the server's time of the last answer.
        assertNotEquals("0", reports().get(1).get("serverTimeStamp"));
    }

    @Test
    public void offlinePlayIsKeptInTheLocalDbAndSentWithTheNextOnlineReport() throws Exception {
        DemoGameActivity activity = playAsMinor(90, 0);
        // Local records need all four limits; the curfew here never comes today, at any hour.
        AntiConfig.curfewStartMillis = AntiConfig.LATEST_PLAY_TIME = 48 * 60 * MIN;
        AntiConfig.curfewEndMillis = 1;
        AntiConfig.EARLIEST_PLAY_TIME = 0;
        // The shadow connectivity manager lets the test drop the active network. The original info
        // is kept so it can be restored later.
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        ShadowConnectivityManager network = shadowOf(connectivity);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        network.setActiveNetworkInfo(null);
        // Both the device's network and the server are made to look offline.
        System.setProperty("hydj.stub.offline", "true");
        advance(6 * MIN);
        File db = activity.getDatabasePath("mi_anti.db");
        // localRows returns -1 until the database file exists, so this waits for exactly one row
        // in the table.
        waitFor("local record", () -> localRows(db) == 1);
        // The offline interval produced no request at the server.
        assertEquals(1, reports().size());

        network.setActiveNetworkInfo(online);
        System.clearProperty("hydj.stub.offline");
        advance(6 * MIN);
        awaitReports(2);
        Map<String, String> sent = reports().get(1);
        // The sent report carries the offline play as a positive deltaTime and starts again from
        // serverTimeStamp "0".
        assertTrue(Long.parseLong(sent.get("deltaTime")) > 0);
        assertEquals("0", sent.get("serverTimeStamp"));
        // Sending it removed the local row.
        assertEquals(0, localRows(db));
    }

    private static int localRows(File db) {
        // -1 tells "no database yet" apart from an empty table.
        if (!db.exists()) {
            return -1;
        }
        // Opened read-only in try-with-resources, so each poll opens and closes its own handle.
        try (SQLiteDatabase d = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY)) {
            return (int) DatabaseUtils.queryNumEntries(d, "antiInfo");
        }
    }

    @Test
    public void stoppingTheGameEndsTheLoopWithALastReport() throws Exception {
        playAsMinor(90, 0);
        // Stopped after more than a minute in the foreground: one last report.
        advance(61_000);
        // Pausing and stopping take the game out of the foreground, which ends the loop.
        game.pause().stop();
        awaitReports(2);
        advance(10 * MIN);
        // Ten minutes with no new report confirm the loop has stopped.
        assertEquals(2, reports().size());

        // Anti mode off: the watcher no longer starts the loop, the game's onResume and onPause calls do.
        HyDJ.setAntiMode(false);
        game.start().resume();
        // With anti mode off, resuming the game starts the loop again and brings the third report.
        awaitReports(3);
        // Back after a few seconds with 90 minutes left: no last report, and the loop is over.
        game.pause();
        advance(10 * MIN);
        // Ten minutes after the pause still show only three reports.
        assertEquals(3, reports().size());
    }

    @Test
    public void fiveMinutesLeftShowsAnAlertWhoseOkResumesReporting() throws Exception {
        // Quota 8 with nothing played. After about three minutes, 8 − 3 = 5 minutes remain, the
        // level that brings the alert.
        DemoGameActivity activity = playAsMinor(8, 0);
        // 186,000 ms of play, matching the "3 minutes played" in the content below.
        advance(3 * MIN + 6_000);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The alert is the next activity the game started.
        assertEquals(MiAntiAlertActivity.class.getName(), intent.getComponent().getClassName());

        MiAntiAlertActivity alert = Robolectric.buildActivity(MiAntiAlertActivity.class, intent).setup().get();
        assertEquals("累了吧", text(alert, "dialog_restrictive_title"));
        assertEquals("您今日已游戏3分钟，剩余游戏时间5分钟",
                text(alert, "dialog_restrictive_content"));
        // This alert has no quit button, unlike the jump-mode alert.
        assertEquals(View.GONE, view(alert, "dialog_quit_game").getVisibility());
        // The alert stops the loop with a last report; nothing more while it shows.
        awaitReports(2);
        // Ten minutes with the alert up bring no third report.
        advance(10 * MIN);
        assertEquals(2, reports().size());

        assertEquals("我知道了", text(alert, "dialog_restrictive_bt"));
        view(alert, "dialog_restrictive_bt").performClick();
        assertTrue(alert.isFinishing());
        // After OK the loop restarts, and its first report comes 30 s later.
        advance(30_000);
        awaitReports(3);
    }

    @Test
    public void twentyMinutesLeftShowsAMarqueeThatOpensTheAlert() throws Exception {
        // Quota 22. At about two minutes, 22 − 2 = 20 minutes remain, which brings a marquee
        // rather than an alert.
        DemoGameActivity activity = playAsMinor(22, 0);
        advance(2 * MIN + 6_000);
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The bar does not appear at once, so the test polls for it.
        waitFor("marquee", () -> marquee(content) != null);
        ArrayList<View> found = new ArrayList<>();
        // Exactly one view in the bar holds the remaining-time text.
        marquee(content).findViewsWithText(found, "剩余游戏时间20分钟", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());

        // The click removes the bar and starts a midjsdk intent for the alert.
        marquee(content).performClick();
        advance(0);
        assertNull(marquee(content));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("midjsdk", intent.getData().getScheme());
        // The intent is limited to this app's package, and resolveActivity shows
        // MiAntiAlertActivity handles it.
        assertEquals(activity.getPackageName(), intent.getPackage());
        assertEquals(MiAntiAlertActivity.class.getName(),
                activity.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        MiAntiAlertActivity alert = Robolectric.buildActivity(MiAntiAlertActivity.class, intent).setup().get();
        // The alert built from the marquee's intent shows the same numbers as the marquee.
        assertEquals("您今日已游戏2分钟，剩余游戏时间20分钟",
                text(alert, "dialog_restrictive_content"));
    }
}
