/*
 * Shows a fixed-size confirmation dialog with two reminder lines and a single acknowledge button,
 * all resolved by resource name at runtime through ResourceUtil. onCreateDialog removes the title
 * bar and routes the back key, onCreateView fills the reminder text from ScaleConfig values, and
 * onResume sizes the window. The button and the back key both report to the one ConfirmListener
 * set through setConfirmListener and then dismiss, so a showing ends in onConfirm or onBack when a
 * listener is set.
 */
package com.xiaomi.hy.dj.ui;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.xiaomi.gamecenter.sdk.ui.notice.utils.ResourceUtil;
import com.xiaomi.hy.dj.util.ScaleConfig;

public class TextConfirmDialogFragment extends DialogFragment implements
		View.OnClickListener {

	/**
	 * These are resource names, not ids; each is turned into an id through ResourceUtil where it
	 * is used, so it must match a packaged resource name exactly.
	 */
	public final static String LAYOUT_NAME = "mgsdk_dialog_fragment_text_confirm";

	public static final String TEXT_REMIND_1_KEY = "mgsdk_text_alipay_remind_1";

	public static final String TEXT_REMIND_2_KEY = "mgsdk_text_alipay_remind_2";

	public static final String ID_REMIND_1 = "tv_remind_1";

	public static final String ID_REMIND_2 = "tv_remind_2";

	public static final String ID_BTN_IKNOW = "btn_iknow";

	public interface ConfirmListener {
		void onConfirm();
		void onBack();
	}

	private ConfirmListener listener;

	@Override
	public void onResume() {
		super.onResume();
		Dialog dialog = getDialog();
		// getDialog is null when the fragment does not show as a dialog, and sizing is skipped
		// then.
		if (dialog != null) {
			DisplayMetrics metrics = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay()
					.getMetrics(metrics);
			int width = metrics.widthPixels;
			int height = metrics.heightPixels;
			// The window takes its size from dimension resources and is set again each time the
			// fragment resumes.
			int dialogWidth = getResources().getDimensionPixelSize(
					ResourceUtil.getDimenId(getActivity(), "mgsdk_dialog_width"));
			int dialogHeight = getResources().getDimensionPixelSize(
					ResourceUtil.getDimenId(getActivity(), "mgsdk_dialog_heigth"));
			dialog.getWindow().setLayout(dialogWidth, dialogHeight);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(
				ResourceUtil.getLayoutId(getActivity(), LAYOUT_NAME), container);
		int secondScale = ScaleConfig.getInstance().getSecondScale();
		int firstScale = ScaleConfig.getInstance().getFirstScale();
		int stringId1 = ResourceUtil.getStringId(getActivity(), TEXT_REMIND_1_KEY);
		int stringId2 = ResourceUtil.getStringId(getActivity(), TEXT_REMIND_2_KEY);
		// Both scales are divided by 100 before formatting, so a firstScale of 150 fills the first
		// placeholder with 1.5. Each string resource has to take two float arguments in this
		// order.
		String content1 = getString(stringId1, firstScale / 100f,
				secondScale / 100f);
		String content2 = getString(stringId2, firstScale / 100f,
				secondScale / 100f);
		int remindId1 = ResourceUtil.getId(getActivity(), ID_REMIND_1);
		int remindId2 = ResourceUtil.getId(getActivity(), ID_REMIND_2);
		TextView tv1 = view.findViewById(remindId1);
		TextView tv2 = view.findViewById(remindId2);
		int btnId = ResourceUtil.getId(getActivity(), ID_BTN_IKNOW);
		Button button = view.findViewById(btnId);
		button.setOnClickListener(this);
		tv1.setText(content1);
		tv2.setText(content2);
		return view;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// A window feature has to be requested before the dialog's content is set, which is why
		// this call sits in onCreateDialog.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		// Touching outside does nothing, which leaves the button and the back key as the only ways
		// out.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Acting only on ACTION_UP keeps one back press from firing onBack twice, once on
				// down and once on up. Returning true consumes the key so the default cancel does
				// not also run.
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
					if (listener != null) {
						listener.onBack();
					}
					dismiss();
					return true;
				}
				return false;
			}
		});

		return dialog;
	}

	public void setConfirmListener(ConfirmListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		// The id is looked up again by name so it matches the button wired in onCreateView.
		int id = ResourceUtil.getId(getActivity(), ID_BTN_IKNOW);
		if (v.getId() == id) {
			if (listener != null) {
				listener.onConfirm();
			}
			dismiss();
		}
	}

}
