package com.xiaomi.gamecenter.sdk.anti.ui;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.wali.basetool.log.Logger;

import com.xiaomi.gamecenter.sdk.anti.util.DownloadTask;
import com.xiaomi.gamecenter.sdk.anti.util.HttpClient;
import com.xiaomi.gamecenter.sdk.anti.util.PrefStore;
import com.xiaomi.gamecenter.sdk.anti.AntiSdkFacade;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.ui.UiUtils;
import com.xiaomi.gamecenter.sdk.utils.Client;
import com.xiaomi.gamecenter.sdk.utils.OSUtils;
import com.xiaomi.gamecenter.sdk.ui.notice.utils.ResourceUtil;
import com.xiaomi.hy.dj.HyDJ;
import com.xiaomi.hy.dj.milink.VerifyConfig;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MiFloatHelper {

	private static final String TAG = "MiDJSdk.MiFloatHelper";

	/**
	 * In-memory epoch milliseconds of the last fetch. refreshServiceInfo only raises it to the
	 * persisted value when that value is newer, never lowers it, and sets it to the current time
	 * after a fetch.
	 */
	private static long lastCheckTime = 0;
	private static final String SERVICE_NAME = "游戏服务";

	private static final String SERVICE_APK_NAME = "migameservice.apk";

	public static final String GAMECENTER_DOWNLOAD_URL = "https://app.xiaomi.com/details?id=com.xiaomi.gamecenter&back=true&ref=gameservicer&startDownload=true";
	private static final String SERVICE_DETAIL_URL = "https://app.xiaomi.com/details?id=com.xiaomi.gamecenter.sdk.service";
	private static final String MARKET_DETAIL_FORMAT = "market://details/detailmini?id=%s&finishWhenOpen=true&back=true";

	public static final String GAME_HOME_URL = "https://game.xiaomi.com";
	private static final String GAMECENTER_PACKAGE = "com.xiaomi.gamecenter";

	private MiFloatHelper() {

	}

	/**
	 * Starts as the detail page URL plus download query parameters. parseServiceInfo overwrites it
	 * with the JSON downloadUrl, or with a fixed APK link when that key is absent.
	 */
	private static String SERVICE_DOWNLOAD_URL = SERVICE_DETAIL_URL + "&back=true&ref=gameservicer&startDownload=true";
	/**
	 * Checksum passed to DownloadTask.setMd5, replaced by the JSON md5 field whenever a document
	 * is parsed.
	 */
	private static String SERVICE_MD5 = "6ade4661ba038e1c534a4d43a269a532";

	/**
	 * Reads the cached JSON and check time, then either fetches again on a background thread or
	 * parses the cached copy. Example: a stored time 13 hours old exceeds 12 * INTERVAL_HOUR
	 * (43,200,000 ms), so a fetch starts; at 11 hours the cached string is parsed if non-empty. If
	 * PrefStore throws, ret stays empty and lastCheckTime keeps its prior value, so on first run
	 * (0) a fetch always starts.
	 */
	public static void refreshServiceInfo() {
		long current = System.currentTimeMillis();
		String ret = "";
		try {
			ret = PrefStore.getString(HyDJ.getInstance().application, "ServiceInfo");
			long lastTime = PrefStore.getLong(HyDJ.getInstance().application, "ServiceInfoCheckTime");
			if (lastTime > lastCheckTime) {
				lastCheckTime = lastTime;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if ((current - lastCheckTime) > (12 * AlarmManager.INTERVAL_HOUR)) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						String ret = HttpClient.request(
								"https://app.migc.xiaomi.com/contentapi/page/json/data/9243", "");
						// An empty body leaves the timestamp and cache untouched, so the next call
						// tries again.
						if (TextUtils.isEmpty(ret)) {
							return;
						}
						parseServiceInfo(ret);
						lastCheckTime = System.currentTimeMillis();
						PrefStore.putString(HyDJ.getInstance().application, "ServiceInfo", ret);
						PrefStore.putLong(HyDJ.getInstance().application, "ServiceInfoCheckTime", lastCheckTime);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		} else {
			if (!TextUtils.isEmpty(ret)) {
				parseServiceInfo(ret);
			}
		}
	}

	/**
	 * Malformed JSON returns early and leaves both fields as they were. Parsable JSON always
	 * overwrites both, falling back to built-in values for any missing key, so values from an
	 * earlier document are not kept.
	 */
	private static void parseServiceInfo(String ret) {
		JSONObject json;
		try {
			json = new JSONObject(ret);
		} catch (JSONException e1) {
			e1.printStackTrace();
			return;
		}
		SERVICE_DOWNLOAD_URL = json.optString("downloadUrl",
				"https://f1.g.mi.com/download/Wali/1d760a5a1e7bb41d015a7e27ea5633bfb81e7bb46/MiGameCenterSDKService.apk");
		SERVICE_MD5 = json.optString("md5", "6ade4661ba038e1c534a4d43a269a532");
	}

	private static String getServiceDownloadUrl(Context context) {
		return SERVICE_DOWNLOAD_URL;
	}

	private static String getServiceMd5(Context context) {
		return SERVICE_MD5;
	}

	public static boolean launchAction(Context context, String uri, String featureName) {
		try {
			// 非自有协议, 直接跳转
			if (uri.startsWith("http")) {
				Intent intent = new Intent("android.intent.action.VIEW");
				intent.setData(Uri.parse(uri));
				if (context instanceof Activity) {
					context.startActivity(intent);
					return true;
				} else {
					// A non-Activity context needs FLAG_ACTIVITY_NEW_TASK to start an activity.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
					return true;
				}
			}
			// Written to the shared static MiAppInfo.sServiceVerCode. It is 0 when the package is
			// missing, which always leads to the service dialog.
			MiAppInfo.sServiceVerCode = getServiceVersionCode(HyDJ.getInstance().application);

			// 版本号小于6.1.1 引导下载服务
			if (MiAppInfo.sServiceVerCode < 6010100) {
				showServiceDownloadDialog(featureName);
				return false;
			}
			// 游戏中心未安装时引导下载游戏中心
			if (uri.startsWith("migamecenter://") && isGameCenterNotInstalled(context)) {
				showGameCenterDownloadDialog(featureName);
				return false;
			}
			Intent intent = new Intent("android.intent.action.VIEW");
			intent.setData(Uri.parse(uri));
			// Only the user_verifyinfo link carries extras: the app entry, a fixed page URL and
			// the account from VerifyConfig.
			if (uri.startsWith("miservicesdk://user_verifyinfo")) {
				intent.putExtra("app", HyDJ.appEntry);
				intent.putExtra("url",
						"https://static.g.mi.com/game/newAct/realname-land/index.html?hideTitleBar=1&refresh=true");
				intent.putExtra("acc", VerifyConfig.account);
			}
			startIntentSafely(context, intent);
		} catch (Exception e) {
			Logger.error(TAG, "action error", e);
		}
		return true;
	}

	/**
	 * 根据包名获取游戏服务的版本
	 */
	public static int getServiceVersionCode(Context ctx) {
		// Any lookup failure, including package not found, is logged and mapped to 0, below the
		// threshold launchAction checks.
		try {
			PackageInfo pi = ctx.getPackageManager().getPackageInfo("com.xiaomi.gamecenter.sdk.service",
					PackageManager.GET_SIGNATURES);
			return pi.versionCode;
		} catch (Exception e) {
			Logger.error(e.getMessage());
			return 0;
		}
	}

	private static boolean isGameCenterNotInstalled(Context context) {
		return !isGameCenterInstalled(context);
	}

	/**
	 * Scans the whole installed package list for a case-insensitive name match. On an exception it
	 * logs and reports not installed.
	 */
	public static boolean isGameCenterInstalled(Context context) {
		boolean installed = false;
		try {
			List<PackageInfo> packageList = context.getPackageManager().getInstalledPackages(0);
			for (int i = 0; i < packageList.size(); i++) {
				PackageInfo pInfo = packageList.get(i);
				if ((pInfo.packageName).equalsIgnoreCase(GAMECENTER_PACKAGE)) {
					installed = true;
					break;
				}
			}
		} catch (Exception e) {
			Logger.error(e.getMessage());
		}
		return installed;
	}

	/**
	 * One shared task, created on the first download and reused afterwards, so a second request
	 * while it runs is refused by isDownloadRunning.
	 */
	private static DownloadTask downloadTask;

	/**
	 * 引导安装游戏服务
	 */
	private static void showServiceDownloadDialog(final String featureName) {
		// Inflates mio_dialog_download_service and fills ask_download_service with featureName.
		// Any failure, such as no current activity, is logged and no dialog appears, while
		// launchAction still returns false.
		try {
			final Activity activity = AntiSdkFacade.getCurrentActivity();
			Logger.error(TAG, "activity " + activity);
			final AlertDialog.Builder builderDialog = new AlertDialog.Builder(activity);
			View dialogView = LayoutInflater.from(activity).inflate(
					ResourceUtil.getLayoutId(activity, "mio_dialog_download_service"), null);
			Button close = dialogView.findViewById(ResourceUtil.getId(activity, "btn_close"));
			Button leftBtn = dialogView.findViewById(ResourceUtil.getId(activity, "btn_left"));
			Button rightBtn = dialogView.findViewById(ResourceUtil.getId(activity, "btn_right"));
			TextView tvFloatInfo = dialogView.findViewById(ResourceUtil.getId(activity, "tv_info"));

			int resInfo = ResourceUtil.getStringId(activity, "ask_download_service");
			String info = activity.getResources().getString(resInfo, featureName);
			tvFloatInfo.setText(info);

			final android.app.AlertDialog dialog = builderDialog.create();
			// The custom view is set after show() because the AlertDialog installs its own content
			// when first shown, which would replace a view set earlier.
			dialog.show();
			dialog.getWindow().setContentView(dialogView);
			dialog.getWindow().setGravity(Gravity.CENTER);
			// Back key and outside touches cannot dismiss it, so only the three buttons close it.
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			leftBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 取消按钮
					dialog.cancel();
				}
			});
			rightBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (Client.IS_MIUI || Client.isJoyUI()) {
						String url = String.format(MARKET_DETAIL_FORMAT, "com.xiaomi.gamecenter.sdk.service");
						Logger.debug(TAG, "startInstallInAppStore url " + url);
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						if (activity != null) {
							activity.startActivity(intent);
						}
					} else {
						startServiceDownload(activity);
					}
					dialog.dismiss();
				}
			});
			close.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 取消按钮
					dialog.cancel();
				}
			});
		} catch (Exception e) {
			Logger.error(TAG, "downloadDialog error", e);
		}
	}

	/**
	 * 引导安装游戏中心
	 */
	private static void showGameCenterDownloadDialog(final String featureName) {
		// Same layout and flow as the service dialog, plus a title and the ask_download_gamecenter
		// text.
		try {
			final Activity activity = AntiSdkFacade.getCurrentActivity();
			Logger.error(TAG, "activity " + activity);
			final AlertDialog.Builder builderDialog = new AlertDialog.Builder(activity);
			View dialogView = LayoutInflater.from(activity).inflate(
					ResourceUtil.getLayoutId(activity, "mio_dialog_download_service"), null);
			TextView title = dialogView.findViewById(ResourceUtil.getId(activity, "tv_title"));
			Button close = dialogView.findViewById(ResourceUtil.getId(activity, "btn_close"));
			Button leftBtn = dialogView.findViewById(ResourceUtil.getId(activity, "btn_left"));
			Button rightBtn = dialogView.findViewById(ResourceUtil.getId(activity, "btn_right"));
			TextView tvFloatInfo = dialogView.findViewById(ResourceUtil.getId(activity, "tv_info"));

			int resInfo = ResourceUtil.getStringId(activity, "ask_download_gamecenter");
			String info = activity.getResources().getString(resInfo, featureName);
			tvFloatInfo.setText(info);

			int resTitle = ResourceUtil.getStringId(activity, "ask_download_gamecenter_title");
			title.setText(activity.getResources().getString(resTitle));
			final android.app.AlertDialog dialog = builderDialog.create();
			dialog.show();
			dialog.getWindow().setContentView(dialogView);
			dialog.getWindow().setGravity(Gravity.CENTER);
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			leftBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 取消按钮
					dialog.cancel();
				}
			});
			rightBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					OSUtils.ROM romType = OSUtils.getRomType();
					Intent intent = new Intent(Intent.ACTION_VIEW);
					// Compares the enum constant's name, so only the constant named MIUI opens the
					// download page and every other ROM opens the home page.
					if ("MIUI".equalsIgnoreCase(romType.name())) {
						intent.setData(Uri.parse(GAMECENTER_DOWNLOAD_URL));
					} else {
						intent.setData(Uri.parse(GAME_HOME_URL));
					}
					// Launched from the button's own context, with startIntentSafely preferring
					// the current activity.
					startIntentSafely(v.getContext(), intent);
					dialog.dismiss();
				}
			});
			close.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.cancel();
				}
			});
		} catch (Exception e) {
			Logger.error(TAG, "downloadDialog error", e);
		}
	}

	/**
	 * An empty URL falls back to the detail page, and a running task returns early with a toast.
	 * Otherwise the shared task gets a fresh listener, URL, checksum, title and file name before
	 * start().
	 */
	private static void startServiceDownload(Context context) {
		try {
			// real service downloading
			String url = getServiceDownloadUrl(context);
			String md5 = getServiceMd5(context);
			if (TextUtils.isEmpty(url)) {
				openServiceDetailPage(context);
				return;
			}
			if (isDownloadRunning()) {
				return;
			}

			final Activity activity = AntiSdkFacade.getCurrentActivity();
			// Built with the activity current at first use, and init() runs only this once.
			if (downloadTask == null) {
				downloadTask = new DownloadTask(activity);
				downloadTask.init();
			}
			if (downloadTask != null) {
				downloadTask.setListener(new ServiceDownloadListener(activity, context));
				downloadTask.setUrl(url);
				downloadTask.setMd5(md5);
				downloadTask.setTitle(SERVICE_NAME);
				downloadTask.setFileName(SERVICE_APK_NAME);
				downloadTask.start();
			}
		} catch (Exception e) {
			Logger.error(TAG, "download migameservice error", e);
		}
	}

	/**
	 * Counts either isRunning() or STATUS_RUNNING as busy. When an activity is current, it posts a
	 * service_downloading toast to the UI thread. With no task yet it returns false.
	 */
	private static boolean isDownloadRunning() {
		if (downloadTask == null) {
			return false;
		}
		if (downloadTask.isRunning() || downloadTask.getStatus() == DownloadTask.STATUS_RUNNING) {
			Logger.debug(TAG, "download task is running");
			final Activity a = AntiSdkFacade.getCurrentActivity();
			if (a != null) {
				a.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						UiUtils.showToast(a, ResourceUtil.getStringId(a, "service_downloading"), Toast.LENGTH_SHORT);
					}
				});
			}
			return true;
		}
		return false;
	}

	/**
	 * Prefers the current activity, otherwise uses the passed context with NEW_TASK. Errors are
	 * only logged.
	 */
	private static void openServiceDetailPage(final Context context) {
		try {
			Activity activity = AntiSdkFacade.getCurrentActivity();
			Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(SERVICE_DETAIL_URL));
			if (activity != null) {
				activity.startActivity(intent);
			} else {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		} catch (Exception e) {
			Logger.error(TAG, "backup", e);
		}
	}

	/**
	 * 安全启动Intent, 策略为: 优先用当前activity启动, 否则用context启动, 非activity的context加FLAG_ACTIVITY_NEW_TASK
	 */
	private static void startIntentSafely(Context context, Intent intent) {
		// The current activity wins over the given context. An Activity context is started without
		// extra flags.
		final Activity act = AntiSdkFacade.getCurrentActivity();
		if (null != act) {
			act.startActivity(intent);
		} else if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} else {
			context.startActivity(intent);
		}
	}
}
