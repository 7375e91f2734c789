/*
 * Exercises MiFloatHelper.launchAction, its download dialog, DownloadTask and refreshServiceInfo
 * inside a started demo game. Service info is kept in PrefStore under ServiceInfo (JSON with
 * downloadUrl and md5) and under ServiceInfoCheckTime. cacheServiceInfo writes these keys directly
 * with file: URLs, so every download reads a local file. Setting the static lastCheckTime to 0
 * makes the helper act like a new process, which must judge the stored check time.
 * StandInGameServer counts the info requests, and Robolectric shadows expose the dialogs, toasts
 * and started activities.
 */
package com.xiaomi.gamecenter.sdk.anti.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.TextView;

import com.mi.milink.sdk.client.StandInGameServer;
import com.xiaomi.gamecenter.sdk.anti.util.DownloadTask;
import com.xiaomi.gamecenter.sdk.anti.util.PrefStore;
import com.xiaomi.gamecenter.sdk.entry.MiAppEntry;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.utils.Client;
import com.xiaomi.hy.dj.example.DemoGameActivity;
import com.xiaomi.hy.dj.example.DemoGameApplication;
import com.xiaomi.hy.dj.example.GameTest;
import com.xiaomi.hy.dj.example.R;
import com.xiaomi.hy.dj.milink.VerifyConfig;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * MiFloatHelper: the game-service version gate of launchAction, the service download it offers, and
 * the service info it caches for 12 hours.
 */
public class MiFloatHelperTest extends GameTest {
    private static final String SERVICE = "com.xiaomi.gamecenter.sdk.service";
    /**
     * The command that the service info request is counted under.
     */
    private static final String INFO_CMD = "migc.dj.contentapi.page.json.data.9243";
    private static final long HOUR = 3600 * 1000L;
    /**
     * The bytes a download must reproduce exactly; the good case advertises their MD5.
     */
    private static final byte[] APK = "PK\3\4 game service apk".getBytes();

    @After
    public void dropHelperState() throws Exception {
        setStatic("lastCheckTime", 0L);
        setStatic("downloadTask", null);
        MiAppInfo.sServiceVerCode = 0;
        VerifyConfig.account = null;
        Client.IS_MIUI = false;
    }

    @Test
    public void serviceDownloadFromTheDialog() throws Exception {
        DemoGameActivity game = startGameAndInit();
        // A later process whose cache was checked 11 h 59 min ago uses it and asks nothing.
        File source = new File(game.getFilesDir(), "cached-service.apk");
        // A named pipe. Reading it blocks until a writer opens it, which holds the first download
        // open long enough for a second start to meet it. The exit code shows that mkfifo worked.
        assertEquals(0, new ProcessBuilder("mkfifo", source.getPath()).start().waitFor());
        setStatic("lastCheckTime", 0L);
        // Checked 12 h − 1 min ago, just inside the 12-hour reuse window, so the cached pipe URL
        // and APK MD5 are used without a request.
        cacheServiceInfo(game, source, md5(APK), System.currentTimeMillis() - 12 * HOUR + 60000);
        MiFloatHelper.refreshServiceInfo();

        // No game service app is installed, so launchAction returns false and shows the download
        // dialog instead. The prompt text is built from the title passed here.
        assertFalse(MiFloatHelper.launchAction(game, "migamecenter://detail", "充值"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("充值需要安装小米游戏服务，是否立即下载？", text(dialog, R.id.tv_info));
        // The right button starts the download and closes the dialog.
        dialog.findViewById(R.id.btn_right).performClick();
        assertFalse(dialog.isShowing());
        // Polled, because the toast follows the download start rather than the click itself.
        waitFor("start toast", () -> "开始下载游戏服务".equals(ShadowToast.getTextOfLatestToast()));

        // The source (a pipe) has sent nothing yet: a second start only says it is downloading.
        MiFloatHelper.launchAction(game, "migamecenter://detail", "充值");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        assertEquals("游戏服务正在下载中", ShadowToast.getTextOfLatestToast());

        // Opening the pipe for writing releases the blocked reader. The thread is a daemon so that
        // a stuck open cannot keep the JVM alive, and its errors are dropped because only the file
        // checks below matter.
        Thread writer = new Thread(() -> {
            try (FileOutputStream out = new FileOutputStream(source)) {
                out.write(APK);
            } catch (Exception ignored) {
            }
        });
        writer.setDaemon(true);
        writer.start();
        // The name the helper saves the service package under.
        File apk = new File(game.getFilesDir(), "migameservice.apk");
        waitFor("downloaded apk", apk::exists);
        assertArrayEquals(APK, Files.readAllBytes(apk.toPath()));
        // Only the request made at init; the 11 h 59 min cache asked nothing.
        assertEquals(1, StandInGameServer.received(INFO_CMD).size());
    }

    @Test
    public void versionGate() throws Exception {
        DemoGameActivity game = startGameAndInit();
        // http(s) opens directly, whatever the service.
        assertTrue(MiFloatHelper.launchAction(game, "https://game.xiaomi.com/x", "t"));
        assertEquals("https://game.xiaomi.com/x", shadowOf(game).getNextStartedActivity().getDataString());

        // Below 6.1.1 (6010100) every other uri offers the service download instead.
        install(SERVICE, 6010099);
        assertFalse(MiFloatHelper.launchAction(game, "miservicesdk://user_verifyinfo", "我的实名信息"));
        // launchAction reads the installed version into sServiceVerCode.
        assertEquals(6010099, MiAppInfo.sServiceVerCode);
        assertNull(shadowOf(game).getNextStartedActivity());
        assertEquals("我的实名信息需要安装小米游戏服务，是否立即下载？", text(ShadowDialog.getLatestDialog(), R.id.tv_info));
        // Dismissed so that the next getLatestDialog returns a new dialog.
        ShadowDialog.getLatestDialog().dismiss();

        // From 6010100: migamecenter:// without the game center offers it (the button opens the game home).
        install(SERVICE, 6010100);
        assertFalse(MiFloatHelper.launchAction(game, "migamecenter://detail?id=1", "游戏中心"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("安装游戏中心", text(dialog, R.id.tv_title));
        assertEquals("游戏中心需要安装小米游戏中心，是否立即下载？", text(dialog, R.id.tv_info));
        dialog.findViewById(R.id.btn_right).performClick();
        // The right button opens GAME_HOME_URL in this case rather than a download.
        assertEquals(MiFloatHelper.GAME_HOME_URL, shadowOf(game).getNextStartedActivity().getDataString());
        // Any installed version of the game center lets the uri open directly.
        install("com.xiaomi.gamecenter", 1);
        assertTrue(MiFloatHelper.launchAction(game, "migamecenter://detail?id=1", "游戏中心"));
        assertEquals("migamecenter://detail?id=1", shadowOf(game).getNextStartedActivity().getDataString());

        // The real-name info page gets the app, the page url and the account.
        VerifyConfig.account = "acc-1";
        assertTrue(MiFloatHelper.launchAction(game, "miservicesdk://user_verifyinfo", "我的实名信息"));
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals("miservicesdk://user_verifyinfo", intent.getDataString());
        // The app extra carries the demo application's id.
        assertEquals(DemoGameApplication.APP_ID, ((MiAppEntry) intent.getParcelableExtra("app")).getNewAppId());
        assertTrue(intent.getStringExtra("url").startsWith("https://static.g.mi.com/game/newAct/realname-land/index.html"));
        assertEquals("acc-1", intent.getStringExtra("acc"));
    }

    @Test
    public void serviceDownloadOutcomes() throws Exception {
        DemoGameActivity game = startGameAndInit();
        File source = new File(game.getFilesDir(), "service-src.apk");
        Files.write(source.toPath(), APK);
        File target = new File(game.getFilesDir(), "svc.apk");
        // A mismatched MD5 ends in onDownloadCancel and leaves neither svc.apk nor its .tmp file
        // behind.
        assertEquals("[onDownloadStart, onDownloadCancel]", download(game, source, md5("other".getBytes())).toString());
        assertFalse(target.exists());
        assertFalse(new File(target + ".tmp").exists());
        // With the right MD5 the file is completed under its final name.
        assertEquals("[onDownloadStart, onDownloadComplete]", download(game, source, md5(APK)).toString());
        assertArrayEquals(APK, Files.readAllBytes(target.toPath()));

        // A source that cannot be fetched: the player is told of a network error.
        cacheServiceInfo(game, new File(source + ".gone"), md5(APK), System.currentTimeMillis());
        MiFloatHelper.refreshServiceInfo();
        MiFloatHelper.launchAction(game, "migamecenter://detail", "充值");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        waitFor("error toast", () -> "网络异常，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));

        // On MIUI the button opens the service's market page instead.
        ShadowSystemProperties.override("ro.miui.ui.version.name", "V140");
        // Called again so that the client reads the overridden property; dropHelperState clears
        // IS_MIUI afterwards.
        Client.init(game);
        MiFloatHelper.launchAction(game, "migamecenter://detail", "充值");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        assertEquals("market://details/detailmini?id=" + SERVICE + "&finishWhenOpen=true&back=true",
                shadowOf(game).getNextStartedActivity().getDataString());
    }

    @Test
    public void serviceInfoIsFetchedAtInitAndAfter12Hours() throws Exception {
        // Taken before the game starts, so any check time written by init is at least this.
        long before = System.currentTimeMillis();
        DemoGameActivity game = startGameAndInit();
        // The start fetched the info over HttpClient and cached it with its check time.
        assertTrue(PrefStore.getLong(game, "ServiceInfoCheckTime") >= before);
        JSONObject info = new JSONObject(PrefStore.getString(game, "ServiceInfo"));
        // The cached entry holds what the server answered at init.
        assertEquals("https://app.migc.xiaomi.com/download/migameservice_9243.apk", info.getString("downloadUrl"));
        assertEquals(1, StandInGameServer.received(INFO_CMD).size());

        // A later process whose cache was checked 12 h 01 min ago asks again, once.
        setStatic("lastCheckTime", 0L);
        // Checked 12 h 1 min before the start, just past the window. The URL and MD5 are never
        // used, because the refresh replaces the entry.
        cacheServiceInfo(game, new File("/none"), "0", before - 12 * HOUR - 60000);
        MiFloatHelper.refreshServiceInfo();
        // Waits for both the second request and the rewritten check time, since the request and
        // the cache write happen off the test thread.
        waitFor("refreshed cache", () -> StandInGameServer.received(INFO_CMD).size() == 2
                && PrefStore.getLong(game, "ServiceInfoCheckTime") >= before);
        MiFloatHelper.refreshServiceInfo();
        // The sleep and the advance give any background request or posted task time to run before
        // the count is checked; a second refresh within 12 hours must add none.
        Thread.sleep(300);
        advance(50);
        assertEquals(2, StandInGameServer.received(INFO_CMD).size());
    }

    private static DemoGameActivity startGameAndInit() throws Exception {
        DemoGameActivity game = startGame().get();
        waitFor("init", () -> DemoGameApplication.initCompleted);
        // The init-time service info fetch has to finish before a test reads or overwrites the
        // cache.
        waitFor("service info", () -> PrefStore.getLong(game, "ServiceInfoCheckTime") > 0);
        // Drains the activities started during start-up, so that later getNextStartedActivity
        // calls see only what launchAction starts.
        while (shadowOf(game).getNextStartedActivity() != null) {
            // the permission request
        }
        return game;
    }

    private static List<String> download(DemoGameActivity game, File source, String md5) throws Exception {
        List<String> events = new CopyOnWriteArrayList<>();
        DownloadTask task = new DownloadTask(game);
        task.init();
        // A proxy records the name of every listener callback except onDownloadProgress, so the
        // list holds only the start event and the end event.
        task.setListener((DownloadTask.DownloadListener2) Proxy.newProxyInstance(
                DownloadTask.class.getClassLoader(), new Class<?>[]{DownloadTask.DownloadListener2.class},
                (proxy, method, args) -> {
                    if (!method.getName().equals("onDownloadProgress")) {
                        events.add(method.getName());
                    }
                    return null;
                }));
        // A file: URI, so the task reads the local source.
        task.setUrl(source.toURI().toString());
        task.setMd5(md5);
        task.setTitle("svc");
        task.setFileName("svc.apk");
        assertTrue(task.start());
        // Done only when the task has stopped and both events have arrived.
        waitFor("download end", () -> !task.isRunning() && events.size() == 2);
        return events;
    }

    private static void cacheServiceInfo(DemoGameActivity game, File apk, String md5, long checkTime) throws Exception {
        PrefStore.putString(game, "ServiceInfo",
                new JSONObject().put("downloadUrl", apk.toURI().toString()).put("md5", md5).toString());
        PrefStore.putLong(game, "ServiceInfoCheckTime", checkTime);
    }

    private static void install(String packageName, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionCode = versionCode;
        // Installing the same package again replaces its version, which versionGate relies on.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static String md5(byte[] data) throws Exception {
        // %032x keeps the leading zeros that BigInteger's hex form would drop, so the result is
        // always 32 lowercase hex digits.
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
    }

    private static void setStatic(String name, Object value) throws Exception {
        // Private statics of MiFloatHelper, reached by reflection.
        Field f = MiFloatHelper.class.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }
}
