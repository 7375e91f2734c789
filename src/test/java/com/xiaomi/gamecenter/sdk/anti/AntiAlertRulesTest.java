/*
 * Robolectric tests of the anti-addiction alert rules, built on AntiGameTest's minor-player setup.
 * The first test drives refused time reports and checks which alert, if any, each limit type
 * starts. The next two build MiAntiAlertActivity directly, from an AntiAlertLauncher intent and
 * from a midjsdk data URI, and check its views, back button and clicks. The last sends marquee
 * broadcasts and checks how long the bar lasts. The tests change static AntiConfig fields and
 * hydj.stub system properties part-way through, which steer StandInGameServer's answers.
 */
package com.xiaomi.gamecenter.sdk.anti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import cn.com.wali.basetool.utils.Base64;

import com.mi.milink.sdk.client.StandInGameServer;
import com.xiaomi.gamecenter.sdk.anti.model.AntiCheatEvent;
import com.xiaomi.gamecenter.sdk.anti.ui.AntiAlertLauncher;
import com.xiaomi.gamecenter.sdk.anti.ui.MiAntiAlertActivity;
import com.xiaomi.gamecenter.sdk.ui.MiVerifyActivity;
import com.xiaomi.hy.dj.HyDJ;
import com.xiaomi.hy.dj.example.DemoGameActivity;
import com.xiaomi.hy.dj.milink.VerifyConfig;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * What a refused report (6001 and its limit type) shows, and the alert's two launch forms: extras
 * from AntiAlertLauncher, and the midjsdk://open_anti_alert data URI of a marquee.
 */
public class AntiAlertRulesTest extends AntiGameTest {

    /** Restarts the loop as the alert's OK does; its first report comes 30 s later. */
    private static void reportAgain(DemoGameActivity activity) throws Exception {
        // The count is taken before the restart, so awaitReports waits for a report beyond all
        // earlier ones.
        int n = reports().size();
        AntiSdkFacade.reportForeground(activity.getPackageName());
        // The 30 s matches the delay before the loop's first report after a restart.
        advance(30_000);
        awaitReports(n + 1);
    }

    private static String clock(Calendar c) {
        // Locale.ROOT keeps ASCII digits whatever the default locale; for example, 9:05 pm gives
        // "21:05".
        return String.format(Locale.ROOT, "%02d:%02d", c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
    }

    @Test
    public void limitTypesOfARefusedReportChooseTheAlert() throws Exception {
        // Quota used up: limit type 2 (weekday) or 3 (weekend), both "no time left".
        DemoGameActivity activity = playAsMinor(90, 90);
        // With 90 of 90 minutes played the first report is refused. The alert is the first
        // activity started after playAsMinor cleared the earlier ones.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("您今日已累计游戏90分钟，已达到防沉迷时长上限，请注意休息",
                intent.getStringExtra(MiAntiAlertActivity.KEY_CONTENT));
        assertEquals("请休息一下", intent.getStringExtra(MiAntiAlertActivity.KEY_TITLE));
        assertEquals(AntiConfig.defaultOkText, intent.getStringExtra(MiAntiAlertActivity.KEY_OK_TEXT));
        assertEquals(MiAntiAlertActivity.CLICK_TYPE_JUMP, intent.getIntExtra(MiAntiAlertActivity.KEY_CLICK_TYPE, 0));
        // A refusal ends the loop.
        advance(10 * MIN);
        // Ten simulated minutes bring no second report, which shows the loop stopped.
        assertEquals(1, reports().size());

        // Without the daily and holiday limits the refusal shows nothing.
        AntiConfig.dailyLimitMillis = AntiConfig.holidayLimitMillis = 0;
        // With both limits at 0 the report is still refused, but no alert is started.
        reportAgain(activity);
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A visitor (real name not verified) out of time: type 1 opens the real-name status page.
        AntiSdkFacade.setRecord(new AntiCheatEvent(VerifyConfig.uid, VerifyConfig.openId, VerifyConfig.session));
        // The record built from VerifyConfig's session marks the player as a visitor, so the third
        // report (index 2) carries visitor "1".
        reportAgain(activity);
        assertEquals("1", reports().get(2).get("visitor"));
        intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MiVerifyActivity.class.getName(), intent.getComponent().getClassName());
        // The action travels inside a "_bundle_info" bundle extra, not as a top-level extra.
        assertEquals("visitorNoTimeLeft", intent.getBundleExtra("_bundle_info").getString("_actionType"));

        // The stand-in's curfew covers now: type 4, shown only when the SDK has curfew times.
        Calendar from = Calendar.getInstance();
        // The window runs from an hour ago to an hour ahead; for example, at 14:30 the property
        // becomes "13:30-15:30".
        from.add(Calendar.HOUR_OF_DAY, -1);
        Calendar to = Calendar.getInstance();
        to.add(Calendar.HOUR_OF_DAY, 1);
        System.setProperty("hydj.stub.curfew", clock(from) + "-" + clock(to));
        reportAgain(activity);
        // The server reports a curfew, but with no curfew times in AntiConfig nothing is started.
        assertNull(shadowOf(activity).getNextStartedActivity());
        // 22 * 60 * MIN is 79,200,000 ms and 8 * 60 * MIN is 28,800,000 ms, which the content
        // below shows as 22:00 and 8:00.
        AntiConfig.curfewStartMillis = AntiConfig.forbiddenStart = 22 * 60 * MIN;
        AntiConfig.curfewEndMillis = AntiConfig.forbiddenEnd = 8 * 60 * MIN;
        reportAgain(activity);
        intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("好好休息，健康成长", intent.getStringExtra(MiAntiAlertActivity.KEY_TITLE));
        // The times in the text come from these AntiConfig values, not from the server's window
        // set above.
        assertEquals("22:00至次日8:00为防沉迷限制时段，当前无法进行游戏",
                intent.getStringExtra(MiAntiAlertActivity.KEY_CONTENT));
        assertEquals(MiAntiAlertActivity.CLICK_TYPE_JUMP, intent.getIntExtra(MiAntiAlertActivity.KEY_CLICK_TYPE, 0));
    }

    /** The game service app (new enough) and the game center are installed. */
    private static void installGameCenter(android.content.Context context) {
        // Both packages are registered with the shadow PackageManager, so lookups of these names
        // succeed for the rest of the test.
        for (String name : new String[]{"com.xiaomi.gamecenter.sdk.service", "com.xiaomi.gamecenter"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            info.versionCode = 6010100;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = name;
            shadowOf(context.getPackageManager()).installPackage(info);
        }
    }

    @Test
    public void alertFromLauncherExtrasInCloseMode() throws Exception {
        game = startGame();
        DemoGameActivity activity = game.get();
        shadowOf(activity).clearNextStartedActivities();
        AntiAlertLauncher launcher = AntiAlertLauncher.getInstance();
        // The game activity is the context, so its shadow records the alert start.
        launcher.setContext(activity);
        // Only for the game in the foreground.
        launcher.showAntiAlert("com.other.game", 0, "t", "c", "ok", MiAntiAlertActivity.CLICK_TYPE_CLOSE, true);
        // A package other than the foreground game's starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
        launcher.showAntiAlert(activity.getPackageName(), 0, "标题", "内容", "好的",
                MiAntiAlertActivity.CLICK_TYPE_CLOSE, true);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // setup() takes the alert through create, start and resume, so its views are filled before
        // they are read.
        MiAntiAlertActivity alert = Robolectric.buildActivity(MiAntiAlertActivity.class, intent).setup().get();
        assertEquals("标题", text(alert, "dialog_restrictive_title"));
        assertEquals("内容", text(alert, "dialog_restrictive_content"));
        assertEquals("好的", text(alert, "dialog_restrictive_bt"));
        // Visitor mode hides the real-name link; close mode hides quit and lets back close it.
        assertEquals(View.GONE, view(alert, "dialog_restrictive_realname").getVisibility());
        assertEquals(View.GONE, view(alert, "anti_dialog_arrow").getVisibility());
        assertEquals(View.GONE, view(alert, "dialog_quit_game").getVisibility());
        alert.onBackPressed();
        // In close mode the back press finishes the alert.
        assertTrue(alert.isFinishing());
    }

    @Test
    public void alertFromDataUriInJumpMode() throws Exception {
        game = startGame();
        // The packages are installed before the alert is built, so the jump-mode checks below run
        // with both present.
        installGameCenter(game.get());
        // The content's %26 and %3D decode to & and = inside one value, so the query is split on
        // the raw & before decoding.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("midjsdk://open_anti_alert?titleRes=0"
                + "&title=%E7%B4%AF%E4%BA%86%E5%90%A7&content=a%26b%3Dc&okText=OK&clickType=2&state=4"
                + "&visitor=false&us=42"));
        // These extras contradict the URI on purpose; the assertions below show that the data URI
        // wins.
        intent.putExtra(MiAntiAlertActivity.KEY_TITLE, "extras are ignored");
        intent.putExtra(MiAntiAlertActivity.KEY_CLICK_TYPE, MiAntiAlertActivity.CLICK_TYPE_CLOSE);
        MiAntiAlertActivity alert = Robolectric.buildActivity(MiAntiAlertActivity.class, intent).setup().get();
        assertEquals("累了吧", text(alert, "dialog_restrictive_title"));
        assertEquals("a&b=c", text(alert, "dialog_restrictive_content"));
        // visitor=false in the URI keeps the real-name link shown, unlike the alert built from
        // launcher extras.
        assertEquals(View.VISIBLE, view(alert, "dialog_restrictive_realname").getVisibility());
        assertEquals(View.VISIBLE, view(alert, "dialog_quit_game").getVisibility());
        // The state and user in the URI are reported as the 10-minute alert.
        waitFor("alert report", () -> StandInGameServer.received("migc.dj.report.data").stream()
                .anyMatch(r -> "view_dialog_10_left_dialog".equals(r.get("tag")) && "42".equals(r.get("userId"))));

        view(alert, "dialog_restrictive_realname").performClick();
        Intent verify = shadowOf(alert).getNextStartedActivity();
        assertEquals(Uri.parse("miservicesdk://user_verifyinfo"), verify.getData());
        assertTrue(verify.getStringExtra("url").contains("realname"));
        // Jump mode: back is blocked, OK opens the game center and the alert stays.
        alert.onBackPressed();
        view(alert, "dialog_restrictive_bt").performClick();
        // OK starts an intent for AntiConfig.JUMP_URI. isFinishing stays false even after the
        // earlier back press.
        assertEquals(Uri.parse(AntiConfig.JUMP_URI), shadowOf(alert).getNextStartedActivity().getData());
        assertFalse(alert.isFinishing());

        // Quit with the limit off hands 1001 to the game's listener (with it on the process ends).
        List<Integer> actions = new ArrayList<>();
        // actions::add records every action code handed to the game.
        HyDJ.setAntiActionListener(actions::add);
        // Anti mode is turned off so the quit click does not end the test process; leaveGame turns
        // it back on.
        HyDJ.setAntiMode(false);
        view(alert, "dialog_quit_game").performClick();
        // The listener is cleared right away so no later test adds to this list.
        HyDJ.setAntiActionListener(null);
        assertEquals(List.of(1001), actions);
    }

    private static String marqueeMessage(String notice, int seconds) throws Exception {
        // The notice is Base64 inside the JSON, and the whole JSON is Base64 again, so the
        // receiver decodes twice. time is the display time in seconds; the test below treats 0 as
        // "until closed".
        JSONObject marquee = new JSONObject().put("id", "m").put("notice", Base64.encode(notice.getBytes()))
                .put("url", "midjsdk://open_anti_alert?title=x").put("hideIcon", true).put("time", seconds);
        return Base64.encode(new JSONObject().put("marqueeMsg", marquee).toString().getBytes());
    }

    @Test
    public void marqueeShowsUntilClosedOrItsTimeIsUp() throws Exception {
        game = startGame();
        DemoGameActivity activity = game.get();
        String pkg = activity.getPackageName();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // A valid payload sent under the wrong message type is ignored.
        AntiStateNotifier.sendBroadcastToJar(activity, "other_type", marqueeMessage("x", 0), pkg);
        // The right type with this payload shows no bar either.
        AntiStateNotifier.sendBroadcastToJar(activity, AntiStateNotifier.MARQUEE_MESSAGE, "bm90IGpzb24=", pkg);
        // advance(0) runs pending main-thread work, so a bar would already be in content if one
        // had been added.
        advance(0);
        assertNull(marquee(content));

        AntiStateNotifier.sendBroadcastToJar(activity, AntiStateNotifier.MARQUEE_MESSAGE, marqueeMessage("five", 5), pkg);
        List<Intent> sent = shadowOf(activity.getApplication()).getBroadcastIntents();
        // The last broadcast carries this app's package, so only this app receives it.
        assertEquals("sent to this app only", pkg, sent.get(sent.size() - 1).getPackage());
        // A 5-second marquee is still shown at 4,900 ms and gone at 5,100 ms.
        advance(4_900);
        assertNotNull(marquee(content));
        advance(200);
        assertNull(marquee(content));

        AntiStateNotifier.sendBroadcastToJar(activity, AntiStateNotifier.MARQUEE_MESSAGE, marqueeMessage("stay", 0), pkg);
        // With time 0 the bar is still there after ten minutes.
        advance(10 * MIN);
        ArrayList<View> close = new ArrayList<>();
        // The close button is found by its content description "close", not by id.
        marquee(content).findViewsWithText(close, "close", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        close.get(0).performClick();
        advance(0);
        assertNull(marquee(content));

        // The main activity's end stops the listening.
        game.pause().stop().destroy();
        // After destroy, no registered receiver's filter still has the per-package action pkg +
        // ACTION_SUFFIX.
        assertTrue(shadowOf(activity.getApplication()).getRegisteredReceivers().stream()
                .noneMatch(r -> r.intentFilter.hasAction(pkg + AntiStateNotifier.ACTION_SUFFIX)));
    }
}
