/*
 * Starts the default demo application with no game service app installed, and checks that running
 * the main looper's queued work completes init.
 */
package com.xiaomi.hy.dj;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.xiaomi.hy.dj.example.DemoGameApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InitTest {

    @Test
    public void initFromApplicationCompletes() {
        // The game service app is absent, so the helper reports skipped and initLatter runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(DemoGameApplication.initCompleted);
    }
}
