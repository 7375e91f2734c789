/*
 * A click listener that is also Parcelable, so it can be put into a Parcel or Bundle. As shown, it
 * holds no state and its click does nothing.
 */
package com.xiaomi.gamecenter.sdk.anti.ui;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

/**
 * 防沉迷通用 clickListener
 */
public class AntiClickListener implements Parcelable, View.OnClickListener {

    @Override
    public void onClick(View v) {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes nothing, so the Parcel constructor reads nothing and each unparcelled copy is a fresh
     * listener.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    public AntiClickListener() {
    }

    protected AntiClickListener(Parcel in) {
    }

    public static final Creator<AntiClickListener> CREATOR = new Creator<AntiClickListener>() {
        @Override
        public AntiClickListener createFromParcel(Parcel in) {
            return new AntiClickListener(in);
        }

        @Override
        public AntiClickListener[] newArray(int size) {
            return new AntiClickListener[size];
        }
    };
}
