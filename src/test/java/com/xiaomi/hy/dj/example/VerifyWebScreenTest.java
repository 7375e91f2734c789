/*
 * Drives the verification screen end to end. openVerify starts the game, waits for login and the
 * notice request, and then openAgain asks RealNameVerifier for a status verification. It picks the
 * MiVerifyActivity intent from the application's started activities and builds that activity for
 * real. The web page is simulated: load passes a url to the WebView client's
 * shouldOverrideUrlLoading and drains the looper. bridge packs JSON calls into a base64
 * fetch-queue url, and lastMessage decodes the client's reply from the last javascript: url
 * loaded. The results list records what each listener reports.
 */
package com.xiaomi.hy.dj.example;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import com.mi.milink.sdk.client.StandInGameServer;
import com.xiaomi.gamecenter.sdk.anti.AntiSdkFacade;
import com.xiaomi.gamecenter.sdk.ui.MiVerifyActivity;
import com.xiaomi.gamecenter.sdk.web.webview.SdkWebView;
import com.xiaomi.gamecenter.sdk.web.webview.webkit.GameCenterWebViewClient;
import com.xiaomi.gamecenter.sdk.web.webview.webkit.SdkWebChromeClient;
import com.xiaomi.hy.dj.OnRealNameVerifyProcessListener;
import com.xiaomi.hy.dj.milink.VerifyConfig;
import com.xiaomi.hy.dj.verifyid.RealNameVerifier;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/**
 * The verification screen the SDK opens (MiVerifyActivity with VerifyIDWebFragment), its
 * WebViewClient's url routing, the page's JavaScript bridge and the back key. The page's part is
 * played by handing urls to the client's shouldOverrideUrlLoading.
 */
public class VerifyWebScreenTest extends GameTest {
    /**
     * lastMessage strips this prefix and the trailing "');" to reach the base64 payload.
     */
    private static final String JS_MESSAGE = "javascript:JsBridge._handleMessageFromClient('";
    /**
     * StandInGameServer records the parameters of every request sent under this command; the first
     * test expects a second such request after the page reports success.
     */
    private static final String STATUS = "migc.dj.realname.status";

    /**
     * Listener callbacks are appended in arrival order. JUnit creates a new instance for each
     * test, so the list starts empty in every test.
     */
    private final List<String> results = new ArrayList<>();
    /**
     * The running game activity is kept so that openAgain can launch further verifications from
     * the same game.
     */
    private DemoGameActivity game;

    @Test
    public void pageResultReachesTheVerifierListeners() throws Exception {
        MiVerifyActivity page = openVerify("cp");
        WebView view = webView(page);
        assertTrue(shadowOf(view).getWebViewClient() instanceof GameCenterWebViewClient);
        assertTrue(shadowOf(view).getWebChromeClient() instanceof SdkWebChromeClient);
        // The url is carried in the intent under bundle "_bundle_info", key "_url". It holds the
        // user's fuid, the status 405 passed to launchStatusVerify, and the action type.
        String url = page.getIntent().getBundleExtra("_bundle_info").getString("_url");
        assertEquals(url, shadowOf(view).getLastLoadedUrl());
        assertTrue(url, url.contains("fuid=" + VerifyConfig.uid + "&") && url.contains("&status=405&")
                && url.contains("&actionType=cp&"));

        // A success result calls onSuccess, finishes the page and removes the listener from the
        // registry. A worker then sends a second status request with the same actionType, which is
        // why waitFor is needed.
        assertTrue(load(view, "migamesdk://realname?result=success"));
        assertEquals(List.of("success"), results);
        assertTrue(page.isFinishing());
        assertTrue(RealNameVerifier.getListeners().isEmpty());
        waitFor("online re-check", () -> StandInGameServer.received(STATUS).size() == 2);
        assertEquals("cp", StandInGameServer.received(STATUS).get(1).get("actionType"));

        MiVerifyActivity second = openAgain("cp");
        // The listener has only success and failure callbacks, and a cancel result arrives as
        // onFailure.
        assertTrue(load(webView(second), "migamesdk://realname?result=cancel"));
        assertEquals(List.of("success", "failure"), results);
        assertTrue(second.isFinishing());
        assertTrue(RealNameVerifier.getListeners().isEmpty());
    }

    @Test
    public void urlRoutingAndBridgeCallsByName() throws Exception {
        MiVerifyActivity page = openVerify("cp");
        WebView view = webView(page);
        // The dispatch url makes the client load the fetch-queue script, which in a real page
        // would return the queued calls.
        assertTrue(load(view, "migamecenter://dispatch_message/"));
        assertEquals("javascript:JsBridge._fetchQueue();", shadowOf(view).getLastLoadedUrl());
        String next = "https://static.g.mi.com/pages/realname/step2.html";
        // The client returns true for an https url but still loads it into the view itself, so it
        // becomes the last loaded url.
        assertTrue(load(view, next));
        assertEquals(next, shadowOf(view).getLastLoadedUrl());
        // A setresult url with a scene other than SCENE_FETCHQUEUE is consumed without loading
        // anything, so the last url is still next.
        assertTrue(load(view, "migamecenter://private/setresult/SCENE_OTHER&e30="));
        assertEquals(next, shadowOf(view).getLastLoadedUrl());

        // One queue: an unknown message type and an unknown method are passed over, an event calls too.
        load(view, bridge(call("x", "copy", "0", "{\"txt\":\"skipped\"}"), call("call", "no_such", "1", "{}"),
                call("event", "copy", "2", "{\"txt\":\"ID 42\"}")));
        // The clipboard holds only the event's text, so the skipped first message did not copy.
        // The last reply answers callback id 2.
        ClipboardManager clipboard = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("ID 42", clipboard.getText().toString());
        assertEquals("2", lastMessage(view).getString("__callback_id"));

        load(view, bridge(call("call", "get_basedata_by_type", "3", "{\"type\":\"base\"}")));
        JSONObject base = lastMessage(view);
        assertEquals("callback", base.getString("__msg_type"));
        assertEquals("3", base.getString("__callback_id"));
        assertTrue(base.has("__params"));

        // Both intents are started in queue order. The final reply, with msg "success", belongs to
        // the last call in the queue.
        load(view, bridge(call("call", "video_play", "4", "{\"url\":\"https://v.example/a.mp4\",\"title\":\"T\"}"),
                call("call", "openInBrowser", "5", "{\"url\":\"https://help.example/faq\"}")));
        Intent browser = shadowOf(page).getNextStartedActivity(); // the latest first
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse("https://help.example/faq"), browser.getData());
        Intent video = shadowOf(page).getNextStartedActivity();
        // The video intent carries the url as its data and the title in the extra mediaTitle.
        assertEquals("duokan.intent.action.VIDEO_PLAY", video.getAction());
        assertEquals(Uri.parse("https://v.example/a.mp4"), video.getData());
        assertEquals("T", video.getStringExtra("mediaTitle"));
        assertEquals("success", lastMessage(view).getJSONObject("__params").getString("msg"));

        // The show:txt dialog shows content as its message. Pressing the OK button sends a
        // callback whose params report operat "ok". The reply is posted to the main thread, so
        // advance must run before reading it.
        load(view, bridge(call("call", "show_dialog", "6",
                "{\"type\":\"show:txt\",\"title\":\"T\",\"content\":\"C\",\"isShowOkBtn\":true,\"okBtnTxt\":\"OK\"}")));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("C", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        advance(100);
        JSONObject answer = lastMessage(view);
        assertEquals("6", answer.getString("__callback_id"));
        assertEquals("ok", answer.getJSONObject("__params").getString("operat"));

        // The client's form without a context: a select, then an untitled input under the app's name
        // that answers the typed text, not the earlier selection.
        GameCenterWebViewClient bare = new GameCenterWebViewClient(null, null, (SdkWebView) view.getParent(), null);
        // A select dialog lists the content map's entries. Clicking item 0 replies with content
        // {"a":"A"}, the entry that was chosen.
        bare.show_dialog(view, "show_dialog", "s", new JSONObject("{\"type\":\"submit:select\",\"title\":\"S\",\"content\":{\"a\":\"A\"}}"));
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
        advance(100);
        assertEquals("A", lastMessage(view).getJSONObject("__params").getJSONObject("content").getString("a"));
        bare.show_dialog(view, "show_dialog", "i", new JSONObject("{\"type\":\"submit:input\",\"title\":\"\",\"isShowOkBtn\":true,\"okBtnTxt\":\"OK\"}"));
        dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("小米游戏SDK", shadowOf(dialog).getTitle().toString());
        ((EditText) shadowOf(dialog).getView()).setText("typed");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        advance(100);
        assertEquals("typed", lastMessage(view).getJSONObject("__params").getString("content"));

        // Another app's scheme goes to UrlUtils: started when some activity takes it.
        Intent wx = new Intent(Intent.ACTION_VIEW, Uri.parse("weixin://dl/business"));
        // addResolveInfoForIntent lets the shadow package manager resolve exactly this intent.
        // Without a match there is no activity to take the scheme.
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = "com.tencent.mm";
        app.activityInfo.name = "com.tencent.mm.Entry";
        shadowOf(page.getPackageManager()).addResolveInfoForIntent(wx, app);
        assertTrue(load(view, "weixin://dl/business"));
        assertEquals(wx.getData(), shadowOf(page).getNextStartedActivity().getData());

        // closeCurrentPage finishes the page with RESULT_OK and puts the jump url in the extra
        // db_jmp_rl. The listener is not called.
        load(view, bridge(call("call", "client_method_execute", "7",
                "{\"method\":\"closeCurrentPage\",\"param\":{\"jump\":\"https://jump.example/\"}}")));
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertEquals("https://jump.example/", shadowOf(page).getResultIntent().getStringExtra("db_jmp_rl"));
        assertTrue("closing the page answers no listener", results.isEmpty());

        MiVerifyActivity other = openAgain("cp");
        // On a fresh page whose WebView reports no history (the shadow's default), web_go_back
        // finishes the page without calling either listener callback.
        load(webView(other), bridge(call("call", "web_go_back", "8", "{}")));
        assertTrue(other.isFinishing());
        assertTrue(results.isEmpty());
    }

    @Test
    public void backKeyGoesToThePageTheHistoryOrEndsAsFailed() throws Exception {
        MiVerifyActivity page = openVerify("cp");
        WebView view = webView(page);
        // After notify_back_key, a back press is sent to the page as a sys:back event and the
        // activity stays open.
        load(view, bridge(call("call", "notify_back_key", "1", "{}")));
        page.onBackPressed();
        JSONObject event = lastMessage(view);
        assertEquals("event", event.getString("__msg_type"));
        assertEquals("sys:back", event.getString("__event_id"));
        assertFalse(page.isFinishing());

        // close_back_key gives back handling back to the activity. With history, a back press
        // calls goBack once. Without history, it ends the verification as a failure and finishes
        // the page.
        load(view, bridge(call("call", "close_back_key", "2", "{}")));
        shadowOf(view).setCanGoBack(true);
        page.onBackPressed();
        assertEquals(1, shadowOf(view).getGoBackInvocations());
        shadowOf(view).setCanGoBack(false);
        page.onBackPressed();
        assertEquals(List.of("failure"), results);
        assertTrue(page.isFinishing());

        // For the visitorNoTimeLeft action, back does nothing: the page stays, no new url loads,
        // and results still hold only the earlier failure.
        MiVerifyActivity locked = openAgain("visitorNoTimeLeft");
        WebView lockedView = webView(locked);
        String shown = shadowOf(lockedView).getLastLoadedUrl();
        locked.onBackPressed();
        assertFalse(locked.isFinishing());
        assertEquals(shown, shadowOf(lockedView).getLastLoadedUrl());
        assertEquals(List.of("failure"), results);
    }

    @Test
    public void pageEventsTitleErrorPageAndBridgeScriptForTrustedHosts() throws Exception {
        WebView view = webView(openVerify("cp"));
        SdkWebView holder = (SdkWebView) view.getParent();
        WebViewClient client = shadowOf(view).getWebViewClient();
        String page = "https://static.g.mi.com/pages/realname/index.html?a=1";
        // onPageStarted uses the url as the holder's title until onReceivedTitle supplies the real
        // title, and makes the view visible.
        client.onPageStarted(view, page, null);
        assertEquals(page, holder.getPageTitle());
        assertEquals(View.VISIBLE, view.getVisibility());
        shadowOf(view).getWebChromeClient().onReceivedTitle(view, "实名认证");
        assertEquals("实名认证", holder.getPageTitle());

        // Finishing the static page loads no script. Finishing the other host's page injects the
        // bridge script and its _init call with the SDK version.
        client.onPageFinished(view, page);
        String loaded = shadowOf(view).getLastLoadedUrl();
        assertFalse(loaded, loaded.startsWith("javascript:"));
        client.onPageFinished(view, "https://m.shop.example/realname");
        loaded = shadowOf(view).getLastLoadedUrl();
        assertTrue(loaded, loaded.startsWith("javascript:") && loaded.contains("js/jsBridge-mix.js")
                && loaded.contains("window.JsBridge._init({\"version\":\"SDK-103\"})"));

        // -2 is WebViewClient.ERROR_HOST_LOOKUP. The client handles the error by loading
        // about:blank in place of the page.
        client.onReceivedError(view, -2, "host lookup", page);
        assertEquals("about:blank", shadowOf(view).getLastLoadedUrl());
    }

    /** The adult game runs; the SDK opens its verification screen for the action with our listener. */
    private MiVerifyActivity openVerify(String actionType) throws Exception {
        game = startGame().get();
        waitFor("login", () -> AntiSdkFacade.getRecord() != null);
        waitFor("notices", () -> !StandInGameServer.received("migc.dj.notice.init").isEmpty());
        return openAgain(actionType);
    }

    private MiVerifyActivity openAgain(String actionType) {
        RealNameVerifier.launchStatusVerify(game, actionType, 405, new OnRealNameVerifyProcessListener() {
            @Override
            public void onSuccess() {
                results.add("success");
            }

            @Override
            public void onFailure() {
                results.add("failure");
            }

            @Override
            public void closeProgress() {
            }
        });
        // Other started activities are skipped until the MiVerifyActivity intent is found. If none
        // was started, the queue runs out, intent becomes null and the test stops with a
        // NullPointerException.
        Intent intent;
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (intent.getComponent() == null
                || !MiVerifyActivity.class.getName().equals(intent.getComponent().getClassName()));
        // Building the activity from the captured intent keeps the extras the SDK set, including
        // the url bundle.
        return Robolectric.buildActivity(MiVerifyActivity.class, intent).setup().get();
    }

    private static WebView webView(MiVerifyActivity page) {
        // The fragment tagged "VerifyWebView" has an SdkWebView as its view, and that view wraps
        // the WebView under test.
        return ((SdkWebView) page.getFragmentManager().findFragmentByTag("VerifyWebView").getView()).getWebView();
    }

    /** The page asks the client to load the url. */
    private static boolean load(WebView view, String url) {
        // The client's return value says whether it consumed the url. advance(100) then runs the
        // main-thread work that the url triggered, so its effects can be checked.
        boolean handled = shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url);
        advance(100);
        return handled;
    }

    /**
     * The id fills both __callback_id and __event_id, and params is inserted unchanged, so it must
     * be JSON text. For example, call("call","no_such","1","{}") gives
     * {"__msg_type":"call","func":"no_such","__callback_id":"1","__event_id":"1","params":{}}.
     */
    private static String call(String type, String func, String id, String params) {
        return "{\"__msg_type\":\"" + type + "\",\"func\":\"" + func + "\",\"__callback_id\":\"" + id
                + "\",\"__event_id\":\"" + id + "\",\"params\":" + params + "}";
    }

    private static String bridge(String... calls) {
        // The calls form a JSON array. Its UTF-8 bytes are encoded with standard base64 and
        // appended after SCENE_FETCHQUEUE&.
        String queue = "[" + String.join(",", calls) + "]";
        return "migamecenter://private/setresult/SCENE_FETCHQUEUE&" + Base64.getEncoder().encodeToString(queue.getBytes(UTF_8));
    }

    /** The message the client last sent to the page through WebUrlUtils.loadJsMessage. */
    private static JSONObject lastMessage(WebView view) throws Exception {
        String url = shadowOf(view).getLastLoadedUrl();
        assertTrue(url, url.startsWith(JS_MESSAGE));
        // Dropping the three characters of "');" at the end leaves only the base64 payload.
        String encoded = url.substring(JS_MESSAGE.length(), url.length() - "');".length());
        return new JSONObject(new String(Base64.getDecoder().decode(encoded), UTF_8));
    }
}
