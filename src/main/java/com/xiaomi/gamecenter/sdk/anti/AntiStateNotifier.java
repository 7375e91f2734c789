/*
 * Turns anti-addiction state changes into what the user sees. onAntiStateChanged chooses by state:
 * the no-time, cannot-play, five-minute and five-minutes-to-forbidden states open a full alert
 * through AntiAlertLauncher; the 10- and 20-minute states go to showMarquee, which packs a deep
 * link and notice into JSON and hands it to sendMarquee for a broadcast; the visitor state starts
 * real-name verification; foreground and background show nothing. Alerts and marquees are each
 * logged with ReportData.createAntiData under a tag. The context given at construction is used for
 * resource lookups and broadcasts, and seeds the alert launcher if it has none.
 */
package com.xiaomi.gamecenter.sdk.anti;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Process;
import android.text.TextUtils;

import cn.com.wali.basetool.log.Logger;
import cn.com.wali.basetool.utils.Base64;

import com.xiaomi.gamecenter.sdk.anti.core.DeviceUtils;
import com.xiaomi.gamecenter.sdk.anti.core.reporter.ReportResult;
import com.xiaomi.gamecenter.sdk.anti.ui.AntiAlertLauncher;
import com.xiaomi.gamecenter.sdk.anti.ui.MiAntiAlertActivity;
import com.xiaomi.gamecenter.sdk.report.ReportData;
import com.xiaomi.gamecenter.sdk.ui.mifloat.message.MiMsgEntity;
import com.xiaomi.gamecenter.sdk.ui.notice.utils.ResourceUtil;
import com.xiaomi.hy.dj.OnRealNameVerifyProcessListener;
import com.xiaomi.hy.dj.verifyid.RealNameVerifier;
import com.xiaomi.hy.dj.verifyid.VerifyIdKeys;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class AntiStateNotifier implements AntiStateListener {

    /**
     * Value of the broadcast type extra for marquee broadcasts, as sent by sendMarquee.
     */
    public static final String MARQUEE_MESSAGE = "marquee_message";
    public static final String ACTION_SUFFIX = ".jar.mifloat.message";
    public static final String BROADCAST_TYPE_KEY = "broadcast_type";
    /**
     * Extra key for the Base64 message, spelled exactly as receivers must match it.
     */
    public static final String BROADCAST_MESSAGE_KEY = "broadcast_messgae";

    private Context context;

    public AntiStateNotifier(Context context) {
        this.context = context;
    }

    @Override
    public void onAntiStateChanged(String packageName, AntiState state, ReportResult result) {
        Logger.debug(AntiSdkFacade.LOG_TAG, packageName + " onAntiStateChanged : " + state);
        // The launcher is given this context only when it has none, so a context set earlier stays
        // in place.
        if (!AntiAlertLauncher.getInstance().hasContext()) {
            AntiAlertLauncher.getInstance().setContext(context);
        }
        String message = null;
        int iconId;
        String tag;
        String okText = AntiConfig.defaultOkText;
        // Close is the default click type; only the no-time and cannot-play alerts jump.
        int clickType = MiAntiAlertActivity.CLICK_TYPE_CLOSE;
        // result is read for the daily limit before the switch, so it must be non-null for every
        // state, even foreground and background.
        Resources r = context.getResources();
        // Icon, title and message start as the no-time-left alert; the other alert cases overwrite
        // what differs.
        iconId = ResourceUtil.getDrawableId(context, "anti_addiction_milk");
        String title = getString(r, "anti_addiction_please_rest");
        // The daily limit is in milliseconds and is truncated to whole minutes: 5,430,000 ms gives
        // 5,430 s, then 90 min.
        message = String.format(Locale.getDefault(),
                getString(r, "anti_addiction_no_time_left"),
                result.getDailyLimit() / 1000 / 60);
        switch (state) {
            case STATE_APP_FOREGROUND:
            case STATE_APP_BACKGROUND:
                return;
            case STATE_NO_TIME_LEFT:
                // The tag is used only for the report event after the alert is shown.
                tag = "view_dialog_no_time_dialog";
                clickType = MiAntiAlertActivity.CLICK_TYPE_JUMP;
                break;
            case STATE_CAN_NOT_PLAY:
                tag = "view_dialog_forbidden_dialog";
                iconId = ResourceUtil.getDrawableId(context, "anti_addiction_tree");
                title = getString(r, "anti_addiction_grown_healthy");
                // The forbidden window is formatted from AntiConfig.forbiddenStart and
                // forbiddenEnd through DeviceUtils.formatDuration.
                message = String.format(Locale.getDefault(),
                        getString(r, "anti_addiction_cannot_play"),
                        DeviceUtils.formatDuration(AntiConfig.forbiddenStart),
                        DeviceUtils.formatDuration(AntiConfig.forbiddenEnd)
                );
                clickType = MiAntiAlertActivity.CLICK_TYPE_JUMP;
                break;
            case STATE_5_MIN_LEFT:
                tag = "view_dialog_5_left_dialog";
                iconId = ResourceUtil.getDrawableId(context, "anti_duration_limit_icon");
                title = getString(r, "anti_addiction_tired");
                // Two numbers fill the format: minutes already used and minutes left, so a
                // 90-minute limit gives 85 and 5.
                message = String.format(
                        Locale.getDefault(),
                        getString(r, "anti_addiction_today_time_left"),
                        result.getDailyLimit() / 1000 / 60 - 5,
                        5);
                // Replaces AntiConfig.defaultOkText with the resource string; only this case and
                // the next one do so.
                okText = getString(r, "anti_addiction_ok");
                break;
            case STATE_5_MIN_TO_10_PM:
                tag = "view_show_5_min_forbidden_dialog";
                iconId = ResourceUtil.getDrawableId(context, "anti_time_limit_icon");
                title = getString(r, "anti_addiction_night_late");
                message = String.format(
                        Locale.getDefault(),
                        getString(r, "anti_addiction_daily_time_left"),
                        DeviceUtils.formatDuration(AntiConfig.forbiddenStart),
                        DeviceUtils.formatDuration(AntiConfig.forbiddenEnd),
                        5
                );
                okText = getString(r, "anti_addiction_ok");
                break;
            case STATE_10_MIN_LEFT:
            case STATE_20_MIN_LEFT:
            case STATE_10_MIN_TO_10_PM:
            case STATE_20_MIN_TO_10_PM:
                // Returns before the alert and report below; showMarquee sends its own report.
                showMarquee(state, result);
                return;
            case STATE_VISITOR_NO_TIME_LEFT:
                // Verification only starts when getCurrentPackage is non-empty; otherwise this
                // state shows nothing.
                if (!TextUtils.isEmpty(AntiSdkFacade.getCurrentPackage())) {
                    RealNameVerifier.launchStatusVerify(context, VerifyIdKeys.VISITOR_NO_TIME_LEFT,
                            404, new OnRealNameVerifyProcessListener() {
                                @Override
                                public void onSuccess() {
                                }

                                @Override
                                public void onFailure() {
                                    // On failure the anti activities are closed first and the
                                    // process is then killed, so nothing after killProcess runs;
                                    // success and closeProgress do nothing.
                                    AntiSdkFacade.reset();
                                    Process.killProcess(Process.myPid());
                                }

                                @Override
                                public void closeProgress() {

                                }
                            });
                }

                return;
            default:
                // Every constant shown has a case above, so only a constant without one reaches
                // here.
                Logger.info("ignore");
                return;
        }
        // The last flag is true only when limitType is exactly 1.
        AntiAlertLauncher.getInstance().showAntiAlert(packageName, iconId, title, message, okText, clickType, result.getLimitType() == 1);
        // Reported only after an alert, with the user id from the result.
        ReportData.createAntiData("view_show_anti_dialog", tag, result.getUserId());
    }

    private String getString(Resources r, String id) {
        // Resource names are resolved to ids at runtime through ResourceUtil, so each name must
        // exist in the context's resources.
        return r.getString(ResourceUtil.getStringId(context, id));
    }

    /**
     * Builds a marquee for the 10- and 20-minute states: a deep link that reopens the full alert
     * with encoded title, message and OK text, plus a Base64 notice line, both put into a JSON
     * object for sendMarquee; any other state returns at once.
     */
    private void showMarquee(AntiState state, ReportResult result) {
        String tag;
        int iconId;
        String title;
        String message;
        String url;
        String notice;
        Resources r = context.getResources();
        title = getString(r, "anti_addiction_tired");
        String okText = getString(r, "anti_addiction_ok");
        // titleRes is filled with the icon drawable id, and visitor with the boolean limitType ==
        // 1, which %s prints as true or false.
        String urlFormat = "midjsdk://open_anti_alert?titleRes=%d&title=%s&content=%s&okText=%s&clickType=%d&state=%d&visitor=%s";
        // Marquee links always ask for a close-type click.
        int clickType = MiAntiAlertActivity.CLICK_TYPE_CLOSE;
        // Starts null so that a failed encoding leaves it empty and the check below drops the
        // marquee.
        url = null;
        switch (state) {
            case STATE_10_MIN_LEFT:
                tag = "view_show_10_min_left_marquee";
                iconId = ResourceUtil.getDrawableId(context, "anti_duration_limit_icon");
                // With a 90-minute limit this gives 80 minutes used and 10 left.
                message = String.format(Locale.getDefault(),
                        getString(r, "anti_addiction_today_time_left"),
                        result.getDailyLimit() / 1000 / 60 - 10,
                        10);
                notice = String.format(Locale.getDefault(),
                        getString(r, "anti_addiction_time_left")
                        , 10);

                break;
            case STATE_20_MIN_LEFT:
                tag = "view_show_20_min_left_marquee";
                iconId = ResourceUtil.getDrawableId(context, "anti_duration_limit_icon");
                message = String.format(Locale.getDefault(),
                        getString(r, "anti_addiction_today_time_left"),
                        result.getDailyLimit() / 1000 / 60 - 20,
                        20);
                notice = String.format(Locale.getDefault(),
                        getString(r, "anti_addiction_time_left")
                        , 20);
                break;
            case STATE_10_MIN_TO_10_PM:
                tag = "view_show_10_min_forbidden_marquee";
                iconId = ResourceUtil.getDrawableId(context, "anti_time_limit_icon");
                // The forbidden-window cases replace the default tired title with the late-night
                // one.
                title = getString(r, "anti_addiction_night_late");
                message = String.format(
                        Locale.getDefault(),
                        getString(r, "anti_addiction_daily_time_left"),
                        DeviceUtils.formatDuration(AntiConfig.forbiddenStart),
                        DeviceUtils.formatDuration(AntiConfig.forbiddenEnd),
                        10
                );
                notice = String.format(Locale.getDefault(),
                        getString(r, "anti_addiction_time_left")
                        , 10);
                break;
            case STATE_20_MIN_TO_10_PM:
                tag = "view_show_20_min_forbidden_marquee";
                iconId = ResourceUtil.getDrawableId(context, "anti_time_limit_icon");
                title = getString(r, "anti_addiction_night_late");
                message = String.format(
                        Locale.getDefault(),
                        getString(r, "anti_addiction_daily_time_left"),
                        DeviceUtils.formatDuration(AntiConfig.forbiddenStart),
                        DeviceUtils.formatDuration(AntiConfig.forbiddenEnd),
                        20
                );
                notice = String.format(Locale.getDefault(),
                        getString(r, "anti_addiction_time_left")
                        , 20);
                break;
            default:
                return;

        }

        try {
            // Title, message and OK text are URL-encoded as UTF-8; the numeric fields go in as
            // formatted.
            url = String.format(Locale.getDefault(), urlFormat, iconId,
                    URLEncoder.encode(title, "utf-8"),
                    URLEncoder.encode(message, "utf-8"),
                    URLEncoder.encode(okText, "utf-8"),
                    clickType,
                    state.getLevel(),
                    result.getLimitType() == 1
            );
            // The user id is appended after formatting, without URL encoding.
            url += "&us=" + result.getUserId();
        } catch (UnsupportedEncodingException e) {
            //nothing
        }
        if (TextUtils.isEmpty(url)) {
            return;
        }
        JSONObject marquee = new JSONObject();
        try {
            // The id carries the level, so the 10-minute warning becomes anti_marquee_4.
            marquee.put("id", "anti_marquee_" + state.getLevel());
            // The notice bytes come from the platform default charset before Base64 encoding.
            marquee.put("notice", Base64.encode(notice.getBytes()));
            marquee.put("url", url);
            marquee.put("hideIcon", true);
        } catch (JSONException e) {
            return;
        }
        // The package name from the result only reaches the debug log; the broadcast goes to this
        // app's own package.
        sendMarquee(marquee, result.getPackageName());
        // Reported even when sendMarquee broadcasts nothing because the current package is empty.
        ReportData.createAntiData("view_show_anti_marquee", tag, result.getUserId());
    }

    private void sendMarquee(JSONObject marquee, String packageName) {
        Logger.debug(AntiSdkFacade.LOG_TAG, packageName + " show alert view ");

        // Nothing is broadcast unless getCurrentPackage is non-empty.
        if (!TextUtils.isEmpty(AntiSdkFacade.getCurrentPackage())) {
            JSONObject json = new JSONObject();
            try {
                // The marquee sits under KEY_MARQUEE_MSG, and the whole wrapper is Base64-encoded
                // again, so the notice inside is encoded twice.
                json.put(MiMsgEntity.KEY_MARQUEE_MSG, marquee);
            } catch (JSONException e) {
                return;
            }
            // This app's package name serves as both the action prefix and the delivery target.
            sendBroadcastToJar(context, MARQUEE_MESSAGE, Base64.encode(json.toString().getBytes()), context.getPackageName());
        }
    }

    /**
     * The action is packageName + ".jar.mifloat.message". The type extra is always set, but the
     * message extra only when the message is non-empty. Only this app receives it.
     */
    public static void sendBroadcastToJar(Context context, String jarType, String message, String packageName) {
        Intent intent = new Intent();
        intent.putExtra(BROADCAST_TYPE_KEY, jarType);
        String messageStr = "";
        if (!TextUtils.isEmpty(message)) {
            intent.putExtra(BROADCAST_MESSAGE_KEY, message);
            // A decoded copy kept only for the debug log, made whether or not logging is on.
            messageStr = new String(Base64.decode(message));
        }
        intent.setAction(packageName + ACTION_SUFFIX);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
        // Printed at error level, and only when Logger.DEBUG is set.
        if (Logger.DEBUG) {
            Logger.error("sendBroadcastToJar========>type:" + jarType
                    + "====action:" + intent.getAction()
                    + "\n message:" + messageStr);
        }
    }


}
