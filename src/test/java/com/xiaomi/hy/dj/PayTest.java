/*
 * Drives the SDK's pay entry points under Robolectric and checks what each one starts, sends and
 * answers. A pay call is expected to start HyDjActivity with the app info and the purchase packed
 * into the "_bundle" extra. The tests then build that screen themselves from the captured intent,
 * so that its answer reaches an Answer callback. StandInGameServer records every order request
 * under ORDER and is told whether to report orders as paid. The started-intent helpers drain the
 * game activity's queue, so each check must take what it needs before the next drain. The last two
 * tests drive PayLimitNoticeDialog, the verify-id layouts and the sign notice dialog directly.
 */
package com.xiaomi.hy.dj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mi.milink.sdk.client.StandInGameServer;
import com.xiaomi.gamecenter.sdk.anti.AntiSdkFacade;
import com.xiaomi.gamecenter.sdk.anti.ui.MiPayAntiActivity;
import com.xiaomi.hy.dj.example.DemoGameActivity;
import com.xiaomi.hy.dj.example.DemoGameApplication;
import com.xiaomi.hy.dj.example.GameTest;
import com.xiaomi.hy.dj.example.R;
import com.xiaomi.hy.dj.milink.VerifyConfig;
import com.xiaomi.hy.dj.model.AppInfo;
import com.xiaomi.hy.dj.purchase.Purchase;
import com.xiaomi.hy.dj.ui.TextConfirmDialogFragment;
import com.xiaomi.hy.dj.ui.TextConfirmDialogHelper;
import com.xiaomi.hy.dj.verifyid.PayLimitNoticeDialog;
import com.xiaomi.hy.dj.verifyid.VerifyIdTipDialogLayout;
import com.xiaomi.hy.dj.verifyid.VerifyIdVisitorDialogLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.lang.ref.Reference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Payments, the pay-blocked screen and the pay dialogs. */
public class PayTest extends GameTest {
    /**
     * Command name under which StandInGameServer records order requests; received(ORDER) gives one
     * parameter map per request, oldest first.
     */
    private static final String ORDER = "migc.dj.pay.order";

    @Test
    public void eachPayCallStartsThePayScreenWithItsType() throws Exception {
        DemoGameActivity game = startGame().get();
        Purchase purchase = purchase("uid-from-game", "ALIPAY"); // an assigned ALIPAY passes aliPay
        HyDJ sdk = HyDJ.getInstance();
        sdk.wxPay(game, purchase, new Answer());
        sdk.aliPay(game, purchase, new Answer());
        sdk.qqPay(game, purchase, new Answer());
        sdk.payEco(game, purchase, new Answer());
        sdk.szfPay(game, purchase, new Answer());
        List<String> types = new ArrayList<>();
        List<Long> callIds = new ArrayList<>();
        // The shadow's started-activity queue is read newest first, so this loop meets the szfPay
        // start before the wxPay one and ends when the queue is empty.
        for (Intent intent; (intent = shadowOf(game).getNextStartedActivity()) != null; ) {
            if (!isPayScreen(intent)) {
                continue; // the permission requests
            }
            AppInfo info = (AppInfo) intent.getBundleExtra("_bundle").getSerializable("_appinfo");
            Purchase sent = (Purchase) intent.getBundleExtra("_bundle").getSerializable("_purchase");
            assertEquals(DemoGameApplication.APP_ID, info.getAppid());
            assertEquals(DemoGameApplication.APP_KEY, info.getAppkey());
            assertEquals("order-1", sent.getCpOrderId());
            assertNull(sent.getUid()); // anonymous login: the SDK's own session, not the game's uid
            types.add(info.getPayType());
            callIds.add(info.getCallId());
        }
        assertEquals(List.of("SZFPAY", "PAYECO", "QQWAP", "ALIPAY", "WXWAP"), types); // newest first
        // Five distinct ids for five calls: no two pay calls share a call id.
        assertEquals(5, callIds.stream().distinct().count());
    }

    @Test
    public void payScreenAnswersUnpaidUntilTheOrderIsPaid() throws Exception {
        DemoGameActivity game = startGame().get();
        // pay() builds HyDjActivity from the intent itself, and the answer comes back off the test
        // thread, so it is polled with waitFor rather than read at once.
        Answer unpaid = pay(game, purchase(null, null));
        waitFor("pay answer", () -> unpaid.code != null);
        assertEquals(Integer.valueOf(4002), unpaid.code);
        assertEquals("订单未支付", unpaid.msg);
        assertNull(unpaid.orderId);
        assertTrue(unpaid.screen.isFinishing());
        // The amount is sent as the string form of the 600 that purchase() sets, and payType comes
        // from wxPay.
        Map<String, String> order = StandInGameServer.received(ORDER).get(0);
        assertEquals(DemoGameApplication.APP_ID, order.get("appid"));
        assertEquals("WXWAP", order.get("payType"));
        assertEquals("order-1", order.get("cpOrderId"));
        assertEquals("600", order.get("amount"));

        // The same purchase now ends in onSuccess; the order id is checked only for its length.
        StandInGameServer.setPaid(true);
        Answer paid = pay(game, purchase(null, null));
        waitFor("pay answer", () -> paid.orderId != null);
        // code staying null shows onError was not called along with onSuccess.
        assertNull(paid.code);
        assertEquals(20, paid.orderId.length());
        assertTrue(paid.screen.isFinishing());
    }

    @Test
    public void payRefusalsToastAndStartNothing() throws Exception {
        DemoGameActivity game = startGame().get();
        HyDJ sdk = HyDJ.getInstance();
        // Drops the starts made by startGame, so later drains see only starts caused by these
        // calls.
        shadowOf(game).clearNextStartedActivities();

        // An assigned payment that does not match the method is refused before anything starts,
        // and so is ALICONTRACT while the package below is not installed.
        sdk.aliPay(game, purchase(null, "WXPAY"), new Answer());
        assertEquals("支付方式错误", ShadowToast.getTextOfLatestToast());
        sdk.aliPay(game, purchase(null, "ALICONTRACT"), new Answer());
        assertEquals("未安装支付宝客户端", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(game).getNextStartedActivity());
        PackageInfo alipay = new PackageInfo();
        alipay.packageName = "com.eg.android.AlipayGphone";
        // With the package in the shadow package manager, the same ALICONTRACT call now gets
        // through to the pay screen.
        shadowOf(game.getPackageManager()).installPackage(alipay);
        sdk.aliPay(game, purchase(null, "ALICONTRACT"), new Answer());
        assertTrue(payScreenStarted(game));

        ExtraConfig.setAnonymousLogin(false); // a game with its own login must give the uid
        sdk.qqPay(game, purchase(null, null), new Answer());
        assertEquals("uid为空，支付前请先登录", ShadowToast.getTextOfLatestToast());
        assertFalse(payScreenStarted(game));
        // Once a uid is given, it is passed on in the purchase unchanged, unlike the anonymous
        // case, where it arrives as null.
        sdk.qqPay(game, purchase("12345", null), new Answer());
        Intent started = lastPayScreen(game);
        assertEquals("12345", ((Purchase) started.getBundleExtra("_bundle").getSerializable("_purchase")).getUid());

        ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A disconnected active network makes wxPay refuse with a toast even though the uid is
        // set.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        sdk.wxPay(game, purchase("12345", null), new Answer());
        assertEquals("请检查网络", ShadowToast.getTextOfLatestToast());
        assertFalse(payScreenStarted(game));
    }

    @Test
    public void usedOrMissingCallIdEndsThePayScreenSilently() throws Exception {
        DemoGameActivity game = startGame().get();
        Answer first = pay(game, purchase(null, null));
        waitFor("pay answer", () -> first.code != null);
        // again reuses the intent of a call that has already answered, while bare carries no
        // extras at all.
        Activity again = Robolectric.buildActivity(HyDjActivity.class, first.intent).setup().get();
        Activity bare = Robolectric.buildActivity(HyDjActivity.class, new Intent(game, HyDjActivity.class)).setup().get();
        // The sleep and the looper advance give background work and posted tasks time to run, so a
        // late second answer or order would be caught.
        Thread.sleep(200);
        advance(200);
        assertTrue(again.isFinishing());
        assertTrue(bare.isFinishing());
        // One answer and one order in all: neither rebuilt screen called back or contacted the
        // server.
        assertEquals(1, first.calls);
        assertEquals(1, StandInGameServer.received(ORDER).size());
    }

    @Test
    public void payBlockedScreenShowsItsExtras() throws Exception {
        System.setProperty("hydj.stub.verify", "minor");
        System.setProperty("hydj.stub.curfew", "off");
        DemoGameActivity game = startGame().get();
        // Pay checks rely on the anti-addiction record, so the test waits until the minor is
        // recorded.
        waitFor("minor recorded", () -> AntiSdkFacade.getRecord() != null);
        StandInGameServer.setPaid(true);
        Purchase small = purchase(null, null);
        small.setAmount(200); // 1% of the month's 200 yuan
        Answer paid = pay(game, small);
        waitFor("pay answer", () -> paid.orderId != null);
        // The order carries the uid and the session that the anonymous session left in
        // VerifyConfig.
        assertEquals(VerifyConfig.uid, StandInGameServer.received(ORDER).get(0).get("uid"));
        assertEquals(VerifyConfig.session, StandInGameServer.received(ORDER).get(0).get("session"));

        // Over 50 yuan in one order: refused, the month's share shown (1 is drawn as 2).
        Purchase big = purchase(null, null);
        // In the same unit as the 200 above, 5100 is 51 yuan, one yuan over the single-order cap
        // named in the message.
        big.setAmount(5100);
        Answer overLimit = pay(game, big);
        // openBlockedScreen keeps the blocked screen's intent in answer.blocked, which is needed
        // below to route its result back.
        Activity screen = openBlockedScreen(game, overLimit);
        ImageView image = screen.findViewById(R.id.payment_result_fail_img);
        assertEquals(R.drawable.anti_addiction_boy, shadowOf(image.getDrawable()).getCreatedFromResId());
        assertEquals("未成年人单次充值不能超过50元", text(screen, R.id.payment_result_fail_conent));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.payment_result_fail_quota).getVisibility());
        assertEquals("本月已充值2.00元，限额200元", text(screen, R.id.payment_result_fail_quota_msg));
        assertEquals(2, ((ProgressBar) screen.findViewById(R.id.payment_result_fail_progress_bar)).getProgress());
        assertNull(overLimit.code); // the game hears nothing until the player goes back
        screen.findViewById(R.id.payment_result_fail_back).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        // The two activities were built separately, so the test hands the blocked screen's result
        // to the pay screen for that request by hand; only then does onError fire with 4005.
        shadowOf(overLimit.screen).receiveResult(overLimit.blocked, shadowOf(screen).getResultCode(),
                shadowOf(screen).getResultIntent());
        assertEquals(Integer.valueOf(4005), overLimit.code);
        assertEquals("未成年人单次充值不能超过50元", overLimit.msg);
        assertTrue(overLimit.screen.isFinishing());

        // Under 8: every order is refused, with no quota bar.
        System.setProperty("hydj.stub.age", "7");
        Answer child = pay(game, purchase(null, null));
        Activity plain = openBlockedScreen(game, child);
        ImageView childImage = plain.findViewById(R.id.payment_result_fail_img);
        assertEquals(R.drawable.anti_addiction_child, shadowOf(childImage.getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, plain.findViewById(R.id.payment_result_fail_quota).getVisibility());
        // Back ends the blocked screen like its back button, and only the result code is passed
        // on.
        plain.onBackPressed();
        shadowOf(child.screen).receiveResult(child.blocked, shadowOf(plain).getResultCode(), null);
        assertEquals(Integer.valueOf(4005), child.code);
        assertEquals(1, child.calls);

        PackageInfo service = new PackageInfo(); // the game service app, new enough for the link
        service.packageName = "com.xiaomi.gamecenter.sdk.service";
        service.setLongVersionCode(6010200);
        shadowOf(game.getPackageManager()).installPackage(service);
        // Empties the queue, so the next started intent is the one the realname link fires.
        shadowOf(game).clearNextStartedActivities();
        plain.findViewById(R.id.payment_result_fail_realname).performClick();
        Intent link = shadowOf(game).getNextStartedActivity();
        assertEquals("miservicesdk://user_verifyinfo", link.getDataString());
        assertEquals(HyDJ.appEntry, link.getParcelableExtra("app"));
    }

    @Test
    public void payDialogControlsCallBack() throws Exception {
        DemoGameActivity game = startGame().get();
        List<String> heard = new ArrayList<>();
        PayLimitNoticeDialog limit = new PayLimitNoticeDialog(game);
        // The dialog holds its listener weakly, so the test keeps it reachable until the checks.
        PayLimitNoticeDialog.ActionListener listener = new PayLimitNoticeDialog.ActionListener() {
            @Override
            public void onConfirm() {
                heard.add("confirm");
            }

            @Override
            public void onCancel() {
                heard.add("cancel");
            }
        };
        limit.setActionListener(listener);
        // setContent renders HTML, so the tags do not appear in the shown text.
        limit.setContent("每日<b>限额</b>");
        assertEquals("每日限额", text(limit, R.id.pay_fail_text_tv));
        // In two-button mode, ok reports onConfirm and cancel reports onCancel.
        limit.setSingleButtonMode(false);
        assertEquals("立即认证", text(limit, R.id.pay_fail_ok_btn));
        limit.findViewById(R.id.pay_fail_ok_btn).performClick();
        limit.findViewById(R.id.pay_fail_cancel_btn).performClick();
        limit.setSingleButtonMode(true);
        assertEquals(View.GONE, limit.findViewById(R.id.pay_fail_cancel_btn).getVisibility());
        assertEquals("确定", text(limit, R.id.pay_fail_ok_btn));
        limit.findViewById(R.id.pay_fail_ok_btn).performClick(); // the single button only closes
        // The back key also reports onCancel, which gives the order confirm, cancel (cancel
        // button), cancel (single button), cancel (back).
        limit.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(List.of("confirm", "cancel", "cancel", "cancel"), heard);
        // Keeps listener strongly reachable up to here, so the weak reference cannot be cleared
        // before the clicks are checked.
        Reference.reachabilityFence(listener);

        List<View> clicked = new ArrayList<>();
        VerifyIdTipDialogLayout tip = new VerifyIdTipDialogLayout(game, clicked::add);
        tip.setTips("请先实名");
        // An empty back-button text falls back to the layout's default label.
        tip.setBackButtonText("");
        assertEquals("请先实名", text(tip, R.id.mio_dialog_verify_tips_tipsTextView));
        assertEquals("返回", text(tip, R.id.mio_dialog_verify_tips_backBtn));
        tip.setBackButtonText("稍后");
        assertEquals("稍后", text(tip, R.id.mio_dialog_verify_tips_backBtn));
        tip.findViewById(tip.getVerifyButtonId()).performClick();
        tip.findViewById(tip.getBackButtonId()).performClick();
        VerifyIdVisitorDialogLayout visitor = new VerifyIdVisitorDialogLayout(game, clicked::add);
        visitor.findViewById(visitor.getVisitorButtonId()).performClick();
        visitor.findViewById(visitor.getVerifyButtonId()).performClick();
        // The click callback receives the clicked view, so the ids show which buttons fired and in
        // what order.
        assertEquals(List.of(R.id.mio_dialog_verify_tips_verify, R.id.mio_dialog_verify_tips_backBtn,
                        R.id.mio_dialog_verify_visitor_visitor, R.id.mio_dialog_verify_visitor_verify),
                clicked.stream().map(View::getId).collect(java.util.stream.Collectors.toList()));
    }

    @Test
    public void alipaySignNoticeConfirmsOrGoesBack() throws Exception {
        DemoGameActivity game = startGame().get();
        List<String> heard = new ArrayList<>();
        TextConfirmDialogFragment.ConfirmListener listener = new TextConfirmDialogFragment.ConfirmListener() {
            @Override
            public void onConfirm() {
                heard.add("confirm");
            }

            @Override
            public void onBack() {
                heard.add("back");
            }
        };
        // With the flag off, show answers onBack and shows no dialog; the flag is turned back on
        // before advance(0), so the decision is made at the time of the show call.
        ExtraConfig.setShowAlisignDialog(false);
        TextConfirmDialogHelper.show(game.getFragmentManager(), listener);
        ExtraConfig.setShowAlisignDialog(true);
        // advance(0) runs the posted fragment transaction, so the dialog exists before it is
        // checked.
        advance(0);
        assertEquals(List.of("back"), heard);
        assertNull(ShadowDialog.getLatestDialog());

        TextConfirmDialogHelper.show(game.getFragmentManager(), listener);
        advance(0);
        Dialog first = ShadowDialog.getLatestDialog();
        assertTrue(first.isShowing());
        assertEquals("支付宝签约支付将按1.00元首次扣款，后续按1.00元扣款", text(first, R.id.tv_remind_1));
        assertEquals("扣款比例：首次1.00，后续1.00，可随时在支付宝中解约", text(first, R.id.tv_remind_2));
        // reshow dismisses the showing dialog and puts up a new instance.
        TextConfirmDialogHelper.reshow(game.getFragmentManager());
        advance(0);
        Dialog second = ShadowDialog.getLatestDialog();
        assertFalse(first.isShowing());
        assertTrue(second != first && second.isShowing());
        // Back on the dialog closes it and reports onBack, the second "back" below.
        second.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        advance(0);
        assertFalse(second.isShowing());

        TextConfirmDialogHelper.show(game.getFragmentManager(), listener);
        advance(0);
        Dialog third = ShadowDialog.getLatestDialog();
        // The confirm button closes the dialog and reports onConfirm.
        third.findViewById(R.id.btn_iknow).performClick();
        advance(0);
        assertFalse(third.isShowing());
        assertEquals(List.of("back", "back", "confirm"), heard);
    }

    /**
     * Every purchase has cpOrderId order-1 and amount 600; only the uid and the assigned payment
     * vary.
     */
    private static Purchase purchase(String uid, String assignPayment) {
        Purchase p = new Purchase();
        p.setUid(uid);
        p.setCpOrderId("order-1");
        p.setAmount(600);
        p.setProductName("金币");
        p.setAssignPayment(assignPayment);
        return p;
    }

    /** The game pays with WeChat; the screen the SDK starts is run as Android would. */
    private static Answer pay(DemoGameActivity game, Purchase purchase) {
        Answer answer = new Answer();
        HyDJ.getInstance().wxPay(game, purchase, answer);
        // lastPayScreen drains the queue, and setup() then runs the screen through create, start
        // and resume.
        answer.intent = lastPayScreen(game);
        answer.screen = Robolectric.buildActivity(HyDjActivity.class, answer.intent).setup().get();
        return answer;
    }

    /** Waits for the pay screen to start the blocked screen for its result, and opens it. */
    private static Activity openBlockedScreen(DemoGameActivity game, Answer answer) throws Exception {
        waitFor("blocked screen", () -> {
            // Peeks without consuming, so the blocked intent is still there for
            // getNextStartedActivity below.
            Intent next = shadowOf(game).peekNextStartedActivity();
            return next != null && MiPayAntiActivity.class.getName().equals(next.getComponent().getClassName());
        });
        answer.blocked = shadowOf(game).getNextStartedActivity();
        return Robolectric.buildActivity(MiPayAntiActivity.class, answer.blocked).setup().get();
    }

    private static Intent lastPayScreen(Activity game) {
        Intent found = null;
        // Drains the whole queue but keeps the first pay-screen intent met, which is the newest;
        // returns null if there is none.
        for (Intent i; (i = shadowOf(game).getNextStartedActivity()) != null; ) {
            if (found == null && isPayScreen(i)) { // newest first
                found = i;
            }
        }
        return found;
    }

    private static boolean isPayScreen(Intent i) {
        // Intents without a component are never taken as pay screens.
        return i.getComponent() != null && HyDjActivity.class.getName().equals(i.getComponent().getClassName());
    }

    private static boolean payScreenStarted(Activity game) {
        // Consumes every start recorded so far, not just the pay screen.
        return lastPayScreen(game) != null;
    }

    /**
     * Three overloads, because Activity, View and Dialog each declare their own findViewById.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /**
     * Records the last answer of one pay call; the fields are volatile because the callback may
     * run on another thread while the test polls.
     */
    private static class Answer implements PayResultCallback {
        volatile Integer code;
        volatile String msg;
        volatile String orderId;
        /**
         * Counts both kinds of answer, so a value above 1 means a call was answered twice.
         */
        volatile int calls;
        /**
         * The intent, screen and blocked fields are filled in by pay() and openBlockedScreen, not
         * by the SDK.
         */
        Intent intent;
        Activity screen;
        Intent blocked;

        @Override
        public void onSuccess(String orderId) {
            this.orderId = orderId;
            calls++;
        }

        @Override
        public void onError(int code, String msg) {
            this.code = code;
            this.msg = msg;
            calls++;
        }
    }
}
