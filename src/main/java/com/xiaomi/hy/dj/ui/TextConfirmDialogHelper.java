/*
 * Shows one shared TextConfirmDialogFragment and remembers its listener, so reshow can replace a
 * visible dialog with a fresh one that carries the same listener. When ExtraConfig turns the
 * dialog off, show reports onBack at once and shows nothing.
 */
package com.xiaomi.hy.dj.ui;

import android.app.FragmentManager;

import com.xiaomi.hy.dj.ExtraConfig;

public class TextConfirmDialogHelper {
	private static TextConfirmDialogFragment dialogFragment;

	private static TextConfirmDialogFragment.ConfirmListener pendingListener;

	public static void show(FragmentManager fragmentManager, TextConfirmDialogFragment.ConfirmListener listener) {
		//如果不显示该dialog，直接返回
		if (!ExtraConfig.isShowAlisignDialog()) {
			if (listener != null) {
				listener.onBack();
			}
			return;
		}
		if (dialogFragment == null) {
			synchronized (TextConfirmDialogHelper.class) {
				if (dialogFragment == null) {
					dialogFragment = new TextConfirmDialogFragment();
				}
			}
		}
		pendingListener = listener;
		dialogFragment.setConfirmListener(listener);
		dialogFragment.show(fragmentManager, "");
	}

	/**
	 * 重新显示
	 */
	public static void reshow(FragmentManager fragmentManager) {
		if (dialogFragment != null && dialogFragment.isVisible()) {
			dialogFragment.dismiss();
			// Dropping the reference makes show build a new fragment instead of reusing the
			// dismissed one.
			dialogFragment = null;
			show(fragmentManager, pendingListener);
		}
	}

}
