/*
 * Parcelable wrapper of one version string: writeToParcel writes it, and createFromParcel reads it
 * back into a fresh instance.
 */
package com.xiaomi.gamecenter.sdk.entry;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The SDK jar's version, sent to the game service app in the bind intent.
 */
public class SdkJarInfo implements Parcelable {
    private String sdkVersion;

    /**
     * CREATOR uses this constructor and fills in the version after construction.
     */
    public SdkJarInfo() {
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(sdkVersion);
    }

    public static final Creator<SdkJarInfo> CREATOR = new Creator<SdkJarInfo>() {
        @Override
        public SdkJarInfo createFromParcel(Parcel in) {
            SdkJarInfo info = new SdkJarInfo();
            // Set directly on the field, as setSdkVersion would; a null version round-trips as
            // null.
            info.sdkVersion = in.readString();
            return info;
        }

        @Override
        public SdkJarInfo[] newArray(int size) {
            return new SdkJarInfo[size];
        }
    };
}
