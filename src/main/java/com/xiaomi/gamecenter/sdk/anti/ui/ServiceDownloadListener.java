/*
 * Reports service APK download events to the user as toasts: a start message and a network error
 * message, each posted to the activity's UI thread. All other callbacks do nothing. With a null
 * activity no toast is shown at all.
 */
package com.xiaomi.gamecenter.sdk.anti.ui;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.xiaomi.gamecenter.sdk.anti.util.DownloadTask;
import com.xiaomi.gamecenter.sdk.ui.UiUtils;
import com.xiaomi.gamecenter.sdk.ui.notice.utils.ResourceUtil;

final class ServiceDownloadListener implements DownloadTask.DownloadListener2 {
	final Activity activity;
	final Context context;

	ServiceDownloadListener(Activity activity, Context context) {
		this.activity = activity;
		this.context = context;
	}

	@Override
	public void onDownloadStart() {
		// The activity serves only for runOnUiThread, while the string id and the toast itself use
		// context.
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					UiUtils.showToast(context, ResourceUtil.getStringId(context, "start_download_service"),
							Toast.LENGTH_SHORT);
				}
			});
		}
	}

	@Override
	public void onDownloadComplete() {
	}

	@Override
	public void onDownloadCancel() {
	}

	@Override
	public void onDownloadProgress(int progress) {
	}

	@Override
	public void onDownloadPause() {
	}

	@Override
	public void onDownloadResume() {
	}

	@Override
	public void onNetworkError() {
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					UiUtils.showToast(context, ResourceUtil.getStringId(context, "network_error"),
							Toast.LENGTH_SHORT);
				}
			});
		}
	}
}
