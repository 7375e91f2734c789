/*
 * Shared base for the anti-addiction tests. playAsMinor sets hydj.stub system properties so
 * StandInGameServer treats the player as a minor with a given quota and time already played. It
 * then starts the demo game and waits for the first time report. The helpers read the reports the
 * server received, find SDK views by resource name and find the marquee bar. leaveGame clears
 * process-wide SDK state after each test.
 */
package com.xiaomi.gamecenter.sdk.anti;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mi.milink.sdk.client.StandInGameServer;
import com.xiaomi.gamecenter.sdk.ui.mifloat.message.MiFloatMessageManager;
import com.xiaomi.gamecenter.sdk.ui.mifloat.message.MiMsgView;
import com.xiaomi.gamecenter.sdk.ui.notice.utils.ResourceUtil;
import com.xiaomi.hy.dj.HyDJ;
import com.xiaomi.hy.dj.example.DemoGameActivity;
import com.xiaomi.hy.dj.example.GameTest;

import org.junit.After;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.Map;

/**
 * The example game played by a minor: the stand-in answers the real-name check with "minor", so the
 * play-time report loop runs while the game is in the foreground.
 */
public abstract class AntiGameTest extends GameTest {
    /**
     * One minute in milliseconds. Tests build times from it; for example, 5 * MIN - 5_000 is
     * 295,000 ms.
     */
    protected static final long MIN = 60_000;
    /**
     * Set by playAsMinor or directly by a test. leaveGame reads it, and it stays null in a test
     * that never starts the game.
     */
    protected ActivityController<DemoGameActivity> game;

    /** Starts the game as a minor (no curfew at the stand-in) and waits for the loop's first report. */
    protected DemoGameActivity playAsMinor(int quotaMinutes, int playedMinutes) throws Exception {
        // The properties are set before startGame so the first answers the game gets already
        // reflect them.
        System.setProperty("hydj.stub.verify", "minor");
        // Set here every time, because system properties outlive a test in the same JVM and
        // another test may have left a curfew window.
        System.setProperty("hydj.stub.curfew", "off");
        quota(quotaMinutes);
        // Together with the quota this sets what is left; for example, 90 and 90 leave nothing, so
        // the first report is refused.
        System.setProperty("hydj.stub.playedMinutes", String.valueOf(playedMinutes));
        game = startGame();
        // The SDK's permission request is not what these tests look at.
        shadowOf(game.get()).clearNextStartedActivities();
        // Waiting here means the clock is advanced only after the SDK holds the minor's record.
        waitFor("minor recorded", () -> AntiSdkFacade.getRecord() != null);
        // With the limit active the loop's first report comes 30 s after it starts.
        advance(30_000);
        awaitReports(1);
        return game.get();
    }

    protected static void quota(int minutes) {
        System.setProperty("hydj.stub.quotaMinutes", String.valueOf(minutes));
    }

    protected static List<Map<String, String>> reports() {
        // Each element is one time-report request the server received, as a map of its parameters,
        // indexed by the tests in order of arrival.
        return StandInGameServer.received(StandInGameServer.TIME_REPORT);
    }

    /** Waits for the n-th time report, then lets its task finish without moving the clock. */
    protected static void awaitReports(int n) throws Exception {
        // The >= also returns when more than n reports have already arrived.
        waitFor(n + " time reports", () -> reports().size() >= n);
        // The real-time pause covers work that continues off the test thread after the server has
        // the request; advance(0) then runs what that work posted.
        Thread.sleep(300);
        advance(0);
    }

    @SuppressWarnings("unchecked")
    protected static <T extends View> T view(Activity activity, String idName) {
        // The id is looked up by name through ResourceUtil. The cast is unchecked, so choosing the
        // wrong T fails with ClassCastException at the caller.
        return (T) activity.findViewById(ResourceUtil.getId(activity, idName));
    }

    protected static String text(Activity activity, String idName) {
        // The explicit type argument is needed because getText requires a TextView.
        return AntiGameTest.<TextView>view(activity, idName).getText().toString();
    }

    /** The marquee bar in the activity's content, or null. */
    protected static MiMsgView marquee(ViewGroup content) {
        // Only direct children of content are checked, and the first MiMsgView found is returned.
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof MiMsgView) {
                return (MiMsgView) content.getChildAt(i);
            }
        }
        return null;
    }

    /** Undoes what a test may leave in the SDK's process-wide state beyond GameTest's reset. */
    @After
    public void leaveGame() {
        if (game != null) {
            // Release and whitelist removal are tied to this test's activity and package, so they
            // run only if a game was started.
            MiFloatMessageManager.getInstance().release(game.get());
            AntiSdkFacade.removeFromWhitelist(game.get().getPackageName());
        }
        // Several tests turn anti mode off; restoring true keeps that from leaking into the next
        // test.
        HyDJ.setAntiMode(true);
    }
}
