/*
 * Drives one scripted session as a JUnit test. It builds the game activity, then alternates
 * between advancing the Robolectric main looper's clock and sleeping briefly so the SDK's own
 * threads can work. On each step it polls shared SDK state (VerifyConfig's session fields and the
 * AntiSdkFacade record) and prints each new observation once, with a relative timestamp.
 * Activities the game activity starts go through open, which keeps the screens stack used to
 * deliver results. The test passes when the payment answer appears within the step budget.
 */
package com.xiaomi.hy.dj.example;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

import com.xiaomi.gamecenter.sdk.anti.AntiSdkFacade;
import com.xiaomi.gamecenter.sdk.anti.model.AntiCheatEvent;
import com.xiaomi.hy.dj.milink.VerifyConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

/**
 * Starts the example game under Robolectric, the Android host here, and plays the host's and the
 * player's part: Robolectric creates the Application from example/AndroidManifest.xml, this starts
 * the main activity, runs the main thread's clock while the SDK's threads work, opens each screen
 * the SDK starts, presses back on a screen started for a result and hands that result to the screen
 * that asked, presses the pay button and prints what happens. The game server stand-in's settings
 * (README) choose the branch.
 */
@RunWith(RobolectricTestRunner.class)
public class DemoGameRun {
    /**
     * Lines already printed; because run polls on every step, this keeps each distinct line to its
     * first appearance.
     */
    private final Set<String> printed = new HashSet<>();
    /**
     * Captured when JUnit creates the instance; time() measures from here on Robolectric's clock,
     * which idleFor advances.
     */
    private final long start = SystemClock.uptimeMillis();
    private final Deque<Activity> screens = new ArrayDeque<>(); // opened screens, newest first

    @Test
    public void playOneStart() throws Exception {
        // setup() runs create, start and resume, so the SDK's onMainActivityCreate has already
        // been called when the loop starts.
        DemoGameActivity game = Robolectric.buildActivity(DemoGameActivity.class).setup().get();
        screens.push(game);
        print("host: main activity started");
        // 120 steps of 500 ms make 60 s of main-thread clock; the condition never ends the loop
        // early.
        run(120, () -> false); // one minute of play
        print("player: presses the pay button");
        game.findViewById(R.id.demo_game_pay).performClick();
        TextView answer = game.findViewById(R.id.demo_game_answer);
        // Allows at most 200 steps, 100 s of clock, for the pay callback to fill the answer view.
        assertTrue("no payment answer", run(200, () -> answer.length() > 0));
    }

    /** Runs the main thread half a second per step until done; true when it is. */
    private boolean run(int steps, BooleanSupplier done) throws Exception {
        // done is checked before each step and once more after the loop, so a condition that is
        // already true costs no step, and one met on the last step still returns true.
        for (int i = 0; i < steps && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            // Gives real time to the SDK's worker threads, which the virtual clock does not
            // advance; what they post to the main looper runs at the next step.
            Thread.sleep(20);
            if (VerifyConfig.uid != null) {
                print("sdk: session uid=" + VerifyConfig.uid + " session=" + VerifyConfig.session
                        + " openId=" + VerifyConfig.openId);
            }
            AntiCheatEvent record = AntiSdkFacade.getRecord();
            if (record != null) {
                print("sdk: real-name check: " + (record.isUnlimited() ? "adult, no limits"
                        : record.isMinor() ? "minor, play time limited" : "not verified"));
            }
            // Only the oldest screen, the game activity at the deque's tail, is asked for started
            // activities, and each of them is handled until its queue is empty.
            for (IntentForResult started; (started = shadowOf(screens.getLast()).getNextStartedActivityForResult()) != null; ) {
                open(started.intent, started.requestCode);
            }
        }
        return done.getAsBoolean();
    }

    /** Opens a screen of the game's package the SDK started; other intents are only named. */
    private void open(Intent intent, int requestCode) throws Exception {
        ComponentName screen = intent.getComponent();
        // Intents without a component, or for another package, cannot be built here, so only their
        // action is printed.
        if (screen == null || !screen.getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
            System.out.println(time() + "sdk: asks the system: " + intent.getAction());
            return;
        }
        System.out.println(time() + "sdk: opens screen " + screen.getClassName());
        // The class is loaded by name from the intent's component and built with that intent, so
        // the screen sees its extras; setup() runs it up to resumed.
        Activity shown = Robolectric.buildActivity(Class.forName(screen.getClassName()).asSubclass(Activity.class), intent)
                .setup().get();
        // A negative requestCode is a plain start: the screen stays open, with no back press and
        // no result.
        if (requestCode >= 0) {
            System.out.println(time() + "player: presses back on " + screen.getClassName());
            shown.onBackPressed();
            // screens is newest first and the new screen is not pushed yet, so the result goes to
            // the newest earlier screen that is not finishing, e.g. the game activity when it is
            // the only one.
            for (Activity asker : screens) {
                if (!asker.isFinishing()) {
                    // The result code and intent are read after onBackPressed, so they hold
                    // whatever the screen had set by then.
                    shadowOf(asker).receiveResult(intent, shadowOf(shown).getResultCode(), shadowOf(shown).getResultIntent());
                    break;
                }
            }
        }
        screens.push(shown);
    }

    /** Prints a line once. */
    private void print(String line) {
        if (printed.add(line)) {
            System.out.println(time() + line);
        }
    }

    private String time() {
        // Example: 60 500 ms after start prints "[ 60.5 s] "; the width of 5 keeps the column
        // aligned up to 999.9 s.
        return String.format("[%5.1f s] ", (SystemClock.uptimeMillis() - start) / 1000.0);
    }
}
