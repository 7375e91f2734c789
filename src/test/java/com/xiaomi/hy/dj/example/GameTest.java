package com.xiaomi.hy.dj.example;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.mi.milink.sdk.client.StandInGameServer;
import com.xiaomi.gamecenter.sdk.anti.AntiConfig;
import com.xiaomi.gamecenter.sdk.anti.core.AppStateWatcher;
import com.xiaomi.gamecenter.sdk.anti.core.MiAntiManager;
import com.xiaomi.gamecenter.sdk.anti.core.reporter.ReportController;
import com.xiaomi.gamecenter.sdk.anti.ui.AntiAlertLauncher;
import com.xiaomi.hy.dj.HyDJ;
import com.xiaomi.hy.dj.verifyid.RealNameVerifier;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Runs the example game under Robolectric: each test is one start of the game process
 * (DemoGameApplication, named in example/AndroidManifest.xml, calls HyDJ.init in onCreate), and the
 * SDK's process-wide state is dropped after it, as a process end would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {

    /** Starts the game's main activity (created, started, resumed). */
    protected static ActivityController<DemoGameActivity> startGame() {
        return Robolectric.buildActivity(DemoGameActivity.class).setup();
    }

    /** Runs what the main thread has due, letting the clock move on by the given milliseconds. */
    protected static void advance(long millis) {
        // idleFor moves the paused main looper's clock forward and runs every task due up to the
        // new time, including delayed posts that fall inside the window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets the SDK's worker threads and the main thread run until the condition holds (10 s at most). */
    protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // Each round moves the simulated clock 50 ms, so 500 rounds give up to 25 s of looper
        // time. The 20 ms real sleep gives worker threads wall-clock time, because they do not
        // follow the looper's clock. The condition is checked after advance, so a result a worker
        // posted to the main thread has already run.
        for (int i = 0; i < 500; i++) {
            advance(50);
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }

    @After
    public void endProcess() throws Exception {
        // The watcher and reporter are read and stopped before the loop below nulls their fields.
        // Once the fields are nulled, nothing is left to stop them with.
        MiAntiManager manager = MiAntiManager.getInstance();
        AppStateWatcher watcher = (AppStateWatcher) get(manager, "watcher");
        if (watcher != null) {
            watcher.stop();
        }
        ReportController reporter = (ReportController) get(manager, "reporter");
        if (reporter != null) {
            reporter.release();
        }
        // These names must match fields declared on MiAntiManager's own class. If one is renamed,
        // getDeclaredField throws NoSuchFieldException and the teardown fails.
        for (String name : new String[]{"context", "watcher", "policy", "reporter", "callback",
                "stateInfo", "configInfo", "currentActivity"}) {
            set(manager, name, null);
        }
        setStatic(HyDJ.class, "mInstance", null);
        set(AntiAlertLauncher.getInstance(), "context", null);
        AntiConfig.isStarted = false;
        AntiConfig.initialized = false;
        RealNameVerifier.clearListeners();
        StandInGameServer.reset();
        // stringPropertyNames returns a separate set of names, so clearing properties inside the
        // stream does not change the set being iterated.
        System.getProperties().stringPropertyNames().stream()
                .filter(k -> k.startsWith("hydj.stub.")).forEach(System::clearProperty);
        DemoGameApplication.initCompleted = false;
    }

    /**
     * getDeclaredField searches only the runtime class of target, not its superclasses, so only
     * fields declared directly there can be reached.
     */
    private static Object get(Object target, String name) throws Exception {
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }

    private static void set(Object target, String name, Object value) throws Exception {
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(target, value);
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }
}
