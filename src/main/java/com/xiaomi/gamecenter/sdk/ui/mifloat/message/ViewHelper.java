package com.xiaomi.gamecenter.sdk.ui.mifloat.message;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

public class ViewHelper {

    private ViewHelper() {
    }

    /**
     * Detaches the view from its parent, if any. A null view or a view without parent is ignored.
     */
    public static void removeFromParent(View view) {
        if (view == null) {
            return;
        }
        ViewParent parent = view.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(view);
        }
    }
}
