/*
 * Checks NoticeManager's init notices end to end in the demo game. The hydj.stub.notice system
 * property chooses which notice kind StandInGameServer answers with. Dialogs are found through
 * ShadowDialog in the order shown. Reports are matched among what StandInGameServer received,
 * either under the debug command by id and extra, or under the data command by type and button.
 * waitDebug and waitData poll, because reports are sent off the test thread. Dialog indices count
 * every dialog shown in a test, so waitForNotice(n) needs the n − 1 notices before it.
 */
package com.xiaomi.hy.dj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.mi.milink.sdk.client.StandInGameServer;
import com.xiaomi.gamecenter.sdk.notice.NoticeManager;
import com.xiaomi.gamecenter.sdk.notice.RequestListener;
import com.xiaomi.gamecenter.sdk.ui.notice.widget.NoticeDialog;
import com.xiaomi.hy.dj.example.DemoGameActivity;
import com.xiaomi.hy.dj.example.DemoGameApplication;
import com.xiaomi.hy.dj.example.GameTest;
import com.xiaomi.hy.dj.example.R;
import com.xiaomi.hy.dj.report.DebugSwitch;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.List;
import java.util.Map;

/** Init notices: shown after the session, their report ids, the remembered close. */
public class NoticeTest extends GameTest {
    /**
     * The command that debug reports arrive under, with an id and an optional extra.
     */
    private static final String DEBUG = "migc.dj.report.debug";
    /**
     * The command that data reports arrive under, with a type, a page and a button.
     */
    private static final String DATA = "migc.dj.report.data";

    /** Notice images load over plain http: refuse it here so no test leaves the machine. */
    @BeforeClass
    public static void noImageDownloads() {
        // The factory can be installed only once per JVM. Returning null for other protocols keeps
        // their default handlers.
        URL.setURLStreamHandlerFactory(protocol -> protocol.startsWith("http") ? new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL u) throws IOException {
                // Every http or https connection fails with this exception.
                throw new IOException("no network in tests");
            }
        } : null);
    }

    @Test
    public void gameStartShowsTheTextNoticeAndReportsIt() throws Exception {
        // Set before startGame, so the first notice answer is of this kind.
        System.setProperty("hydj.stub.notice", "text");
        DemoGameActivity game = startGame().get();
        NoticeDialog dialog = waitForNotice(1);
        assertTrue(dialog.isShowing());
        // The session request was sent by the time the notice is shown.
        assertFalse(StandInGameServer.received("migc.dj.visitor.session").isEmpty());
        // The first notice request carries the app id.
        Map<String, String> request = StandInGameServer.received("migc.dj.notice.init").get(0);
        assertEquals(DemoGameApplication.APP_ID, request.get("appid"));
        String id = dialog.getConfig().getNoticeId();
        // The answer's title embeds the notice id, and its content embeds the package name.
        assertEquals("公告 " + id, ((TextView) dialog.findViewById(R.id.mgsdk_notice_title)).getText().toString());
        assertEquals("给 " + game.getPackageName() + " 的text公告",
                ((TextView) dialog.findViewById(R.id.mgsdk_notice_content)).getText().toString());
        // A text notice hides the image view.
        assertEquals(View.GONE, dialog.findViewById(R.id.mgsdk_notice_image).getVisibility());
        // Debug report 200, sent with an empty extra, carries the notice id, a type and the app
        // id.
        Map<String, String> shown = waitDebug("200", "");
        assertEquals(id, shown.get("noticeId"));
        assertEquals("MESS", shown.get("type"));
        assertEquals(DemoGameApplication.APP_ID, shown.get("appid"));
        // The matching data report names the page and the notice kind.
        Map<String, String> view = waitData("view", "");
        assertEquals(id, view.get("noticeId"));
        assertEquals("init_notice_view", view.get("page"));
        assertEquals("notice_text", view.get("param"));
    }

    @Test
    public void imageAndSchemeNoticesSendTheirIds() throws Exception {
        System.setProperty("hydj.stub.notice", "image");
        ExtraConfig.setAnonymousLogin(false); // a game with its own login: the notice is asked for at once
        DemoGameActivity game = startGame().get();
        NoticeDialog image = waitForNotice(1);
        shadowOf(game).clearNextStartedActivities(); // the permission request
        // A game with its own login sends no session request before the notice.
        assertTrue(StandInGameServer.received("migc.dj.visitor.session").isEmpty());
        ImageView picture = image.findViewById(R.id.mgsdk_notice_image);
        assertEquals(View.VISIBLE, picture.getVisibility());
        // Lets the image load run. The http request fails under the factory installed above, and
        // the picture then holds the anti_addiction_milk resource.
        advance(500);
        assertEquals(R.drawable.anti_addiction_milk, shadowOf(picture.getDrawable()).getCreatedFromResId());
        // Debug report 210 carries the index that the later reports about this notice repeat.
        String index = waitDebug("210", "").get("index");
        picture.performClick(); // no jump url: the click is reported, nothing opens
        assertEquals(index, waitDebug("213", "").get("index"));
        assertEquals("notice_skip_btn", waitData("click", "notice_skip_btn").get("button"));
        assertFalse(image.isShowing());
        assertNull(shadowOf(game).getNextStartedActivity());
        // Report 214 is never sent, because nothing opened.
        assertNull(debug("214", ""));

        // Scheme notice: its jump url has no app, so the backup url opens instead.
        System.setProperty("hydj.stub.notice", "scheme");
        // A null listener still shows the answer.
        NoticeManager.getInstance().requestInitConfig(game, null);
        NoticeDialog scheme = waitForNotice(2);
        String backup = scheme.getConfig().getBackupUrl();
        // Makes the backup url resolvable, so it can be started when the jump url has no app.
        shadowOf(game.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse(backup)), new ResolveInfo());
        waitDebug("220", "");
        scheme.findViewById(R.id.mgsdk_notice_content).performClick();
        waitDebug("223", "");
        assertEquals(scheme.getConfig().getNoticeId(), waitDebug("224", "").get("noticeId"));
        assertEquals(backup, shadowOf(game).getNextStartedActivity().getDataString());
        waitFor("backup view report", () -> StandInGameServer.received(DATA).stream()
                .anyMatch(r -> "backurl_dialog_view".equals(r.get("page"))));

        NoticeManager.getInstance().requestInitConfig(game, null);
        waitForNotice(3).onBackPressed();
        // Closing with back sends 222 with extra 1.
        assertEquals("1", waitDebug("222", "1").get("extra"));
    }

    @Test
    public void closedNoticeStaysAwayOnlyWhenNotToRemind() throws Exception {
        System.setProperty("hydj.stub.notice", "text");
        DemoGameActivity game = startGame().get();
        NoticeDialog first = waitForNotice(1);
        // The index that the close report must repeat.
        String index = waitDebug("200", "").get("index");
        first.findViewById(R.id.mgsdk_notice_close).performClick();
        assertFalse(first.isShowing());
        // A close without the not-remind box checked sends 201 with extra 1.
        assertEquals(index, waitDebug("201", "1").get("index"));
        waitData("click", "notice_close_remind");

        // Because the notice was closed without the box checked, the same request shows the notice
        // again.
        Outcome again = request(game);
        NoticeDialog second = waitForNotice(2);
        assertNull(again.error);
        ((CheckBox) second.findViewById(R.id.mgsdk_notice_not_remind)).setChecked(true);
        second.onBackPressed();
        assertFalse(second.isShowing());
        // Back with the box checked sends 202 with extra 2.
        waitDebug("202", "2");
        waitData("back", "notice_close_not_remind");

        request(game); // answered with the same notice, now not shown
        // Init's request plus the two made here.
        assertEquals(3, StandInGameServer.received("migc.dj.notice.init").size());
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        assertTrue(NoticeManager.getInstance().isClosed(game, second.getConfig().getNoticeId()));

        // From here on, requests fail.
        System.setProperty("hydj.stub.offline", "true");
        Outcome failed = new Outcome();
        NoticeManager.getInstance().requestInitConfig(game, failed);
        waitFor("request error", () -> failed.error != null);
        // Only onError fired, and no new dialog was shown.
        assertFalse(failed.success);
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void debugReportsWaitForTheFlushAtInitEnd() throws Exception {
        Field holder = DebugSwitch.class.getDeclaredField("instance");
        holder.setAccessible(true);
        // Clears the singleton, so init builds a new one that has not been flushed.
        holder.set(null, null); // as in a fresh process, before HyDJ.init's flush
        DebugSwitch.init(RuntimeEnvironment.getApplication(), DemoGameApplication.APP_ID);
        DebugSwitch.getInstance().report(2058);
        Thread.sleep(300);
        // Reports made before the flush are held, not sent.
        assertNull(debug("2058", null));
        assertFalse(DemoGameApplication.initCompleted);
        advance(0); // initLatter: flush, then report 2020
        // The held report goes out with the app id.
        assertEquals(DemoGameApplication.APP_ID, waitDebug("2058", null).get("appid"));
        waitDebug("2020", null);
    }

    /** Waits for the n-th dialog shown in this test; it must be a notice. */
    private static NoticeDialog waitForNotice(int n) throws Exception {
        // Polls until at least n dialogs exist, then casts the n-th; a non-notice dialog at that
        // index fails the cast.
        waitFor("notice " + n, () -> ShadowDialog.getShownDialogs().size() >= n);
        return (NoticeDialog) ShadowDialog.getShownDialogs().get(n - 1);
    }

    /** A debug report the stand-in received with the id (and the extra, unless null). */
    private static Map<String, String> debug(String id, String extra) {
        for (Map<String, String> r : StandInGameServer.received(DEBUG)) {
            // A null extra matches any extra; the first match in arrival order is returned.
            if (id.equals(r.get("id")) && (extra == null || extra.equals(r.get("extra")))) {
                return r;
            }
        }
        return null;
    }

    private static Map<String, String> waitDebug(String id, String extra) throws Exception {
        waitFor("debug report " + id, () -> debug(id, extra) != null);
        // Looks the report up again, because waitFor yields no value; the same first match is
        // returned.
        return debug(id, extra);
    }

    private static Map<String, String> waitData(String type, String button) throws Exception {
        waitFor(type + " report", () -> StandInGameServer.received(DATA).stream()
                .anyMatch(r -> type.equals(r.get("type")) && button.equals(r.get("button"))));
        List<Map<String, String>> all = StandInGameServer.received(DATA);
        // The first match in arrival order.
        return all.stream().filter(r -> type.equals(r.get("type")) && button.equals(r.get("button")))
                .findFirst().get();
    }

    private static Outcome request(DemoGameActivity game) throws Exception {
        Outcome outcome = new Outcome();
        NoticeManager.getInstance().requestInitConfig(game, outcome);
        // Waits only for success; an error would leave this wait to run out.
        waitFor("request success", () -> outcome.success);
        return outcome;
    }

    private static class Outcome implements RequestListener {
        /**
         * Both fields are volatile, because callbacks set them on another thread while the test
         * polls.
         */
        volatile boolean success;
        volatile String error;

        @Override
        public void onSuccess() {
            success = true;
        }

        @Override
        public void onError(String msg) {
            error = msg;
        }
    }
}
