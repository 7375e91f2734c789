/*
 * Checks the chain the SDK runs on the game's first activity start when anonymous login is on: an
 * anti-addiction init, a visitor session, a real-name status check and, last, the notice request.
 * System properties choose how StandInGameServer answers each step. Most tests wait for the NOTICE
 * request as the sign that the chain has finished, then read the recorded request maps and the
 * static state left in VerifyConfig, AntiConfig, AntiSdkFacade and RealNameVerifier. Branches that
 * open a page are found in the started-intent queue, and pageLoads plays the page's redirect to
 * let the chain go on.
 */
package com.xiaomi.hy.dj.example;

import static com.xiaomi.hy.dj.example.DemoGameApplication.APP_ID;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import com.mi.milink.sdk.client.StandInGameServer;
import com.xiaomi.gamecenter.sdk.anti.AntiConfig;
import com.xiaomi.gamecenter.sdk.anti.AntiSdkFacade;
import com.xiaomi.gamecenter.sdk.anti.ui.MiAntiAlertActivity;
import com.xiaomi.gamecenter.sdk.ui.MiVerifyActivity;
import com.xiaomi.gamecenter.sdk.ui.notice.utils.ResourceUtil;
import com.xiaomi.gamecenter.sdk.web.webview.SdkWebView;
import com.xiaomi.hy.dj.HyDJ;
import com.xiaomi.hy.dj.milink.VerifyConfig;
import com.xiaomi.hy.dj.util.TokenFileStore;
import com.xiaomi.hy.dj.verifyid.RealNameVerifier;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

/**
 * The anonymous session and the real-name check that onMainActivityCreate starts, one
 * branch per stand-in setting.
 */
public class AnonymousSessionTest extends GameTest {
    /**
     * Milliseconds in a minute, the unit of the AntiConfig limits checked below.
     */
    private static final long MINUTE = 60_000L;
    /**
     * Command names under which StandInGameServer records each request.
     */
    private static final String NOTICE = "migc.dj.notice.init";
    private static final String SESSION = "migc.dj.visitor.session";
    private static final String STATUS = "migc.dj.realname.status";
    private static final String ANTI_INIT = "migc.dj.anti.init";

    /** A game that signs its players in itself (anonymousLogin false). */
    public static class SignedInGame extends Application {
        @Override
        public void onCreate() {
            super.onCreate();
            // Used through @Config by the last test only.
            HyDJ.init(this, APP_ID, DemoGameApplication.APP_KEY, null, true, true, false, HyDJ.MILINK_APPID);
        }
    }

    @Before
    public void noSignedInUser() {
        // The VerifyConfig fields are static, so they are cleared to keep an earlier test's uid
        // from passing these checks.
        VerifyConfig.uid = VerifyConfig.session = VerifyConfig.openId = null;
    }

    @Test
    public void anonymousStartSignsInVerifiesAndKeepsTheToken() throws Exception {
        System.setProperty("hydj.stub.quotaMinutes", "60");
        System.setProperty("hydj.stub.curfew", "21:30-07:00");
        DemoGameActivity game = startGame().get();
        waitFor("notice request", () -> !received(NOTICE).isEmpty());

        Map<String, String> init = only(ANTI_INIT);
        assertEquals(APP_ID, init.get("appid"));
        assertEquals(game.getPackageName(), init.get("packageName"));
        assertEquals("SDK_VISITOR_DJPAY_3.4.1", init.get("sdkVer"));
        // A first start has no stored token, so the init sends an empty one.
        assertEquals("", init.get("token"));
        assertEquals(60 * MINUTE, AntiConfig.dailyLimitMillis);
        assertEquals(120 * MINUTE, AntiConfig.WEEKEND_PLAY_LIMIT);
        // 21:30 is 21*60+30 = 1290 minutes after midnight, and 07:00 is 420.
        assertEquals(21 * 60 * MINUTE + 30 * MINUTE, AntiConfig.LATEST_PLAY_TIME);
        assertEquals(7 * 60 * MINUTE, AntiConfig.EARLIEST_PLAY_TIME);

        Map<String, String> session = only(SESSION);
        assertEquals(init.get("visitorId"), session.get("visitorId"));
        assertTrue(TextUtils.isDigitsOnly(VerifyConfig.uid));
        Map<String, String> status = only(STATUS);
        assertEquals("slogin", status.get("actionType"));
        assertEquals(APP_ID, status.get("appId"));
        assertEquals(VerifyConfig.uid, status.get("uid"));
        assertEquals(VerifyConfig.session, status.get("session"));
        assertEquals(VerifyConfig.openId, status.get("openId"));
        assertTrue(AntiSdkFacade.getRecord().isUnlimited());
        assertEquals(VerifyConfig.uid, AntiSdkFacade.getRecord().getFuid());
        assertFalse(AntiSdkFacade.getStatusProvider().isForceRealName());
        assertEquals(APP_ID, AntiSdkFacade.getStatusProvider().getAppId());
        assertTrue(RealNameVerifier.getListeners().isEmpty());
        assertFalse("an adult's time is not reported", AntiConfig.isStarted);

        // The next start of the game sends the token the session answer gave.
        String token = TokenFileStore.readToken(game);
        assertFalse(token.isEmpty());
        // Ending the process and rerunning the application's onCreate plays a fresh start of the
        // game; only() then expects exactly one SESSION and one ANTI_INIT request.
        endProcess();
        RuntimeEnvironment.getApplication().onCreate();
        startGame();
        waitFor("second start's notices", () -> !received(NOTICE).isEmpty());
        assertEquals(token, only(SESSION).get("token"));
        assertEquals(token, only(ANTI_INIT).get("token"));
    }

    @Test
    public void minorIsRecordedAndPlayTimeReporting() throws Exception {
        System.setProperty("hydj.stub.verify", "minor");
        System.setProperty("hydj.stub.curfew", "off");
        startGame();
        // Only a minor's play time is reported, so reporting starting is the sign the minor branch
        // was taken.
        waitFor("reporting", () -> AntiConfig.isStarted);
        assertTrue(AntiSdkFacade.getRecord().isMinor());
        waitFor("notice request", () -> !received(NOTICE).isEmpty());
        // Moves the looper clock 30 seconds on, so the time report is sent.
        advance(30_000);
        waitFor("time report", () -> !received(StandInGameServer.TIME_REPORT).isEmpty());
        Map<String, String> report = received(StandInGameServer.TIME_REPORT).get(0);
        assertEquals(VerifyConfig.uid, report.get("fuid"));
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), report.get("packageName"));
    }

    @Test
    public void unverifiedPlayerVerifiesOnThePageAndTheLoginGoesOn() throws Exception {
        System.setProperty("hydj.stub.verify", "unverified");
        DemoGameActivity game = startGame().get();
        // An unverified player gets the verify page with status 404, and the notices wait for it.
        Intent intent = nextStarted(game, MiVerifyActivity.class);
        Bundle info = intent.getBundleExtra("_bundle_info");
        assertEquals(404, info.getInt("_code"));
        assertEquals("slogin", info.getString("_actionType"));
        String url = info.getString("_url");
        assertTrue(url, url.startsWith("https://static.g.mi.com/pages/realname/index.html?fuid=" + VerifyConfig.uid + "&"));
        assertTrue(url, url.contains("&sid=" + VerifyConfig.session + "&appid=" + APP_ID + "&status=404&"));
        assertTrue(url, url.contains("&actionType=slogin&configId=1&bgUrl="
                + URLEncoder.encode("https://hysdk.game.xiaomi.com/realname/bg.png", "UTF-8") + "&pid=7010"));
        assertTrue(AntiSdkFacade.getStatusProvider().isForceRealName());
        assertNull(AntiSdkFacade.getRecord());
        assertTrue("login waits for the page", received(NOTICE).isEmpty());

        MiVerifyActivity page = Robolectric.buildActivity(MiVerifyActivity.class, intent).setup().get();
        // Switched to adult before the page reports success, so the check that follows records an
        // adult.
        System.setProperty("hydj.stub.verify", "adult");
        pageLoads(page, "migamesdk://realname?result=success");
        waitFor("notice request", () -> !received(NOTICE).isEmpty());
        waitFor("verifyAndReport", () -> AntiSdkFacade.getRecord() != null);
        assertTrue(AntiSdkFacade.getRecord().isUnlimited());
        assertTrue(page.isFinishing());
        // Once the login has gone on, no real-name listener is left registered.
        assertTrue(RealNameVerifier.getListeners().isEmpty());
    }

    @Test
    public void unanswerableChecksStillReachTheNotices() throws Exception {
        System.setProperty("hydj.stub.verify", "none");
        startGame();
        waitFor("notice request", () -> !received(NOTICE).isEmpty());
        // With no answer, the status check is sent once, the chain still reaches the notices and
        // no record is made.
        assertEquals(1, received(STATUS).size());
        assertNull("no answer: success without a record", AntiSdkFacade.getRecord());
        assertTrue(RealNameVerifier.getListeners().isEmpty());

        endProcess();
        // When the session fails there is no uid, and the status check is never sent.
        System.setProperty("hydj.stub.session", "none");
        VerifyConfig.uid = null;
        RuntimeEnvironment.getApplication().onCreate();
        startGame();
        waitFor("notice request after a failed session", () -> !received(NOTICE).isEmpty());
        assertNull(VerifyConfig.uid);
        assertTrue(received(STATUS).isEmpty());
    }

    @Test
    public void visitorThatMustVerifyGetsTheTokenPageAndThenASession() throws Exception {
        // Session code 8003 sends the visitor to the verify page with actionType visitorRealName
        // before any uid exists.
        System.setProperty("hydj.stub.session", "8003");
        DemoGameActivity game = startGame().get();
        Intent intent = nextStarted(game, MiVerifyActivity.class);
        Bundle info = intent.getBundleExtra("_bundle_info");
        assertEquals("visitorRealName", info.getString("_actionType"));
        assertTrue(info.getString("_url").contains("&appid=" + APP_ID + "&"));
        assertNull(VerifyConfig.uid);

        MiVerifyActivity page = Robolectric.buildActivity(MiVerifyActivity.class, intent).setup().get();
        System.setProperty("hydj.stub.session", "ok");
        pageLoads(page, "migamesdk://realname?result=ok");
        // After the page succeeds, a second session request is made and sets the uid.
        waitFor("session again", () -> received(SESSION).size() == 2 && VerifyConfig.uid != null);
        waitFor("notice request", () -> !received(NOTICE).isEmpty());
        assertTrue(received(STATUS).stream().anyMatch(p -> "slogin".equals(p.get("actionType"))));
    }

    @Test
    public void visitorOutOfTimeSeesTheTreeAlert() throws Exception {
        // Session code 8004 opens the alert screen instead of a session, and no status check is
        // sent.
        System.setProperty("hydj.stub.session", "8004");
        DemoGameActivity game = startGame().get();
        Intent alert = nextStarted(game, MiAntiAlertActivity.class);
        assertEquals(ResourceUtil.getDrawableId(game, "anti_addiction_tree"),
                alert.getIntExtra(MiAntiAlertActivity.KEY_TITLE_RES, 0));
        assertEquals("好好休息,才能健康成长哦", alert.getStringExtra(MiAntiAlertActivity.KEY_TITLE));
        assertEquals(only(SESSION).get("visitorId"), alert.getStringExtra(MiAntiAlertActivity.KEY_CONTENT));
        assertEquals(AntiConfig.ALERT_URL, alert.getStringExtra(MiAntiAlertActivity.KEY_OK_TEXT));
        assertEquals(2, alert.getIntExtra(MiAntiAlertActivity.KEY_CLICK_TYPE, 0));
        assertTrue(received(STATUS).isEmpty());
    }

    @Test
    @Config(application = SignedInGame.class)
    public void withoutAnonymousLoginOnlyTheNoticesAreRequested() throws Exception {
        startGame();
        waitFor("notice request", () -> !received(NOTICE).isEmpty());
        // Extra looper time and a short sleep give late requests a chance to show up before the
        // empty checks.
        advance(1000);
        Thread.sleep(200);
        assertTrue(received(ANTI_INIT).isEmpty());
        assertTrue(received(SESSION).isEmpty());
    }

    private static List<Map<String, String>> received(String command) {
        return StandInGameServer.received(command);
    }

    /**
     * Fails with the command name as the message unless exactly one request was recorded.
     */
    private static Map<String, String> only(String command) {
        List<Map<String, String>> list = received(command);
        assertEquals(command, 1, list.size());
        return list.get(0);
    }

    /** The next start of the given activity (the permission request is passed over). */
    private static Intent nextStarted(Activity game, Class<?> type) throws Exception {
        // A one-element array, so that the lambda can hand out the intent it found.
        Intent[] started = new Intent[1];
        waitFor(type.getSimpleName(), () -> {
            // Each poll consumes one started intent, so starts of other activities are passed
            // over.
            started[0] = shadowOf(game).getNextStartedActivity();
            return started[0] != null && started[0].getComponent() != null
                    && type.getName().equals(started[0].getComponent().getClassName());
        });
        return started[0];
    }

    /** Plays the page's part: it asks the web screen's client to load the url. */
    private static void pageLoads(MiVerifyActivity page, String url) {
        // The web view is reached through the fragment tagged "VerifyWebView";
        // shouldOverrideUrlLoading returning true means the client handled the url.
        WebView view = ((SdkWebView) page.getFragmentManager().findFragmentByTag("VerifyWebView").getView()).getWebView();
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url));
    }
}
