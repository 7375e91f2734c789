/*
 * Parcelable pair of app id and key built from a MiAppInfo; only the id has a getter, and the key
 * only travels in the parcel.
 */
package com.xiaomi.gamecenter.sdk.entry;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The game's app identity as it travels in intents (e.g. the "app" extra to the service app).
 */
public class MiAppEntry implements Parcelable {
    private final String appId;
    private final String appKey;

    public MiAppEntry(MiAppInfo info) {
        // A null info throws NullPointerException here.
        this(info.getAppId(), info.getAppKey());
    }

    private MiAppEntry(String appId, String appKey) {
        this.appId = appId;
        this.appKey = appKey;
    }

    public String getNewAppId() {
        return appId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order matters: createFromParcel reads the id first, then the key.
        dest.writeString(appId);
        dest.writeString(appKey);
    }

    public static final Creator<MiAppEntry> CREATOR = new Creator<MiAppEntry>() {
        @Override
        public MiAppEntry createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the first read gives appId and the second
            // appKey, matching writeToParcel.
            return new MiAppEntry(in.readString(), in.readString());
        }

        @Override
        public MiAppEntry[] newArray(int size) {
            return new MiAppEntry[size];
        }
    };
}
