/*
 * Runs the demo game against a registered game service app. It checks the binding made at start
 * and the disableAnti call sent after the anti-addiction init answer, and what onTerminate, main
 * activity destruction, AntiSdkFacade.shutdown and reset undo. GameWithServiceApp registers the
 * package, the service and its binder before super.onCreate, so the SDK's init finds them. The
 * binder records into the static disableAntiCalls, which the test using it clears first.
 */
package com.xiaomi.hy.dj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.os.IInterface;
import android.os.Parcel;

import com.mi.milink.sdk.client.StandInGameServer;
import com.xiaomi.gamecenter.sdk.IGameCenterSDK;
import com.xiaomi.gamecenter.sdk.anti.AntiSdkFacade;
import com.xiaomi.gamecenter.sdk.anti.AntiStateNotifier;
import com.xiaomi.gamecenter.sdk.entry.SdkJarInfo;
import com.xiaomi.hy.dj.example.DemoGameActivity;
import com.xiaomi.hy.dj.example.DemoGameApplication;
import com.xiaomi.hy.dj.example.GameTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The game service app binding (SdkServiceInfoHelper, IGameCenterSDK) and what the game's end calls
 * release: onMainActivityDestory, onTerminate, AntiSdkFacade.reset and shutdown.
 */
public class GameServiceReleaseTest extends GameTest {
    private static final String SERVICE = "com.xiaomi.gamecenter.sdk.service";
    /**
     * Written by the binder's calls and polled by the test, so it is a concurrent list.
     */
    private static final List<String> disableAntiCalls = new CopyOnWriteArrayList<>();

    /** The game on a device with the game service app 6.1.2 installed. */
    public static class GameWithServiceApp extends DemoGameApplication {
        @Override
        public void onCreate() {
            ComponentName service = new ComponentName(SERVICE, SERVICE + ".SdkService");
            ShadowPackageManager pm = shadowOf(getPackageManager());
            PackageInfo info = new PackageInfo();
            info.packageName = SERVICE;
            // The package version that the binding code reads.
            info.versionCode = 6010200;
            pm.installPackage(info);
            pm.addServiceIfNotPresent(service);
            // Lets a bind with the package name as its action resolve to this service.
            pm.addIntentFilterForService(service, new IntentFilter(SERVICE));
            // Reached as a remote binder, so the calls go through the proxy and onTransact.
            shadowOf(this).setComponentNameAndServiceForBindService(service, new IGameCenterSDK.Stub() {
                @Override
                public void disableAnti(String packageName, boolean enable) {
                    disableAntiCalls.add(packageName + ":" + enable);
                }

                @Override
                public IInterface queryLocalInterface(String descriptor) {
                    // With no local interface, IGameCenterSDK.Stub.asInterface returns a proxy, so
                    // every call is parcelled and arrives through onTransact.
                    return null;
                }
            });
            // The registration has to come before super.onCreate, because init looks for the
            // service there.
            super.onCreate();
        }
    }

    @Test
    @Config(application = GameWithServiceApp.class)
    public void gameServiceAppIsBoundAndReleased() throws Exception {
        disableAntiCalls.clear();
        Application app = RuntimeEnvironment.getApplication();
        ShadowApplication shadowApp = shadowOf(app);
        // The intent the SDK used to reach the service app.
        Intent bind = shadowApp.getAllStartedServices().get(0);
        assertEquals(SERVICE, bind.getPackage());
        Parcel parcel = Parcel.obtain();
        ((SdkJarInfo) bind.getParcelableExtra("sdkJarInfo")).writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        assertEquals("SDK_VISITOR_DJPAY_3.4.1", parcel.readString());
        ServiceConnection connection = shadowApp.getBoundServiceConnections().get(0);
        // Runs the main looper's queued work, which completes init after the bind.
        advance(0);
        assertTrue(DemoGameApplication.initCompleted);

        // After the anti init answer the service is told to keep anti-addiction on (!DISABLE_ANTI).
        startGame();
        waitFor("disableAnti", () -> !disableAntiCalls.isEmpty());
        // One call, made with the game's package and true.
        assertEquals("[" + app.getPackageName() + ":true]", disableAntiCalls.toString());

        // Still bound until onTerminate.
        assertFalse(shadowApp.getUnboundServiceConnections().contains(connection));
        HyDJ.getInstance().onTerminate(app);
        assertTrue(shadowApp.getUnboundServiceConnections().contains(connection));
    }

    @Test
    public void gameEndReleasesWhatItNames() throws Exception {
        // Set before startGame, so the game's requests are answered with these settings for the
        // whole test.
        System.setProperty("hydj.stub.verify", "minor");
        System.setProperty("hydj.stub.curfew", "off");
        Application app = RuntimeEnvironment.getApplication();
        // The broadcast whose receiver exists only while the main activity does.
        Intent marquee = new Intent(app.getPackageName() + AntiStateNotifier.ACTION_SUFFIX);
        ActivityController<DemoGameActivity> game = startGame();
        waitFor("minor's record", () -> AntiSdkFacade.getRecord() != null);
        // A second activity keeps the game in the foreground after the main one ends.
        Activity other = Robolectric.buildActivity(Activity.class).setup().get();
        // 30 s of simulated time brings the first time report.
        advance(30 * 1000);
        waitFor("time report", () -> StandInGameServer.received(StandInGameServer.TIME_REPORT).size() == 1);
        assertTrue(shadowOf(app).hasReceiverForIntent(marquee));

        // The main activity ends while another one keeps the game in the foreground.
        game.pause().stop().destroy();
        assertNull(AntiSdkFacade.getCurrentActivity());
        assertFalse(shadowOf(app).hasReceiverForIntent(marquee));

        // shutdown stops the report loop (next report due within 6 minutes).
        AntiSdkFacade.shutdown();
        // 70 × 6 s = 420 s, past the 6-minute bound. The short sleeps let background work run
        // between steps.
        for (int i = 0; i < 70; i++) {
            advance(6000);
            Thread.sleep(10);
        }
        assertEquals(1, StandInGameServer.received(StandInGameServer.TIME_REPORT).size());

        AntiSdkFacade.reset();
        // reset finishes activities that are still open, including the second one.
        assertTrue(other.isFinishing());
    }
}
