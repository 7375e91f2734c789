/*
 * Holds the fields of one play-time result behind getters and setters, and flattens them to and
 * from a Parcel. A Parcel carries no field names, so writeToParcel and the Parcel constructor must
 * list the fields in the same order and with the same types.
 */
package com.xiaomi.gamecenter.sdk.anti.core.reporter;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Outcome of one play-time check, passed across processes as a Parcelable. A resultCode of 200
 * means play may continue with remainingTime left. 6001 means it is refused, and limitType gives
 * the reason.
 */
public class ReportResult implements Parcelable {

    /**
     * Stays 0 until set. LocalDBReporter sets 200 or 6001.
     */
    private int resultCode;

    // unit millis
    private long remainingTime;

    /**
     * Accumulated play for the day, in milliseconds.
     */
    private long playTime;

    private long dailyLimit;

    /**
     * Wall-clock millis of the check. LocalDBReporter compares it with the stored row's uTime on
     * the next call.
     */
    private long serverTimeStamp;

    /**
     * Monotonic milliseconds (System.nanoTime divided by 1,000,000), compared with the row's
     * nano_time on the next call.
     */
    private long localNanoTime;

    private String packageName;

    /**
     * LocalDBReporter sets this true only after filling every other field. An unfinished previous
     * result that conflicts with the stored row makes the next report throw.
     */
    private boolean finished;

    /**
     * LocalDBReporter sets 4 for outside allowed hours and 2 for reaching the daily limit, and
     * leaves it 0 when play is allowed.
     */
    private int limitType;

    /**
     * Parsed from the event's fuid, and 0 when the report had no event.
     */
    private long userId;

    public ReportResult(String packageName) {
        this.packageName = packageName;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public long getRemainingTime() {
        return remainingTime;
    }

    public void setRemainingTime(long remainingTime) {
        this.remainingTime = remainingTime;
    }

    public long getPlayTime() {
        return playTime;
    }

    public void setPlayTime(long playTime) {
        this.playTime = playTime;
    }

    public long getServerTimeStamp() {
        return serverTimeStamp;
    }

    public void setServerTimeStamp(long serverTimeStamp) {
        this.serverTimeStamp = serverTimeStamp;
    }

    public long getLocalNanoTime() {
        return localNanoTime;
    }

    public void setLocalNanoTime(long localNanoTime) {
        this.localNanoTime = localNanoTime;
    }

    public boolean getFinished() {
        return finished;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public int getLimitType() {
        return limitType;
    }

    public void setLimitType(int limitType) {
        this.limitType = limitType;
    }

    public long getDailyLimit() {
        return dailyLimit;
    }

    public void setDailyLimit(long dailyLimit) {
        this.dailyLimit = dailyLimit;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must stay in step with the Parcel constructor. The boolean is sent as a
        // byte, 1 or 0.
        dest.writeInt(this.resultCode);
        dest.writeString(this.packageName);
        dest.writeLong(this.remainingTime);
        dest.writeLong(this.playTime);
        dest.writeLong(this.dailyLimit);
        dest.writeLong(this.serverTimeStamp);
        dest.writeLong(this.localNanoTime);
        dest.writeByte(this.finished ? (byte) 1 : (byte) 0);
        dest.writeInt(this.limitType);
        dest.writeLong(this.userId);
    }

    /**
     * Leaves packageName null and every number 0.
     */
    public ReportResult() {
    }

    protected ReportResult(Parcel in) {
        this.resultCode = in.readInt();
        this.packageName = in.readString();
        this.remainingTime = in.readLong();
        this.playTime = in.readLong();
        this.dailyLimit = in.readLong();
        this.serverTimeStamp = in.readLong();
        this.localNanoTime = in.readLong();
        // Any non-zero byte reads back as true.
        this.finished = in.readByte() != 0;
        this.limitType = in.readInt();
        this.userId = in.readLong();
    }

    /**
     * Android requires a static CREATOR to rebuild the object. The overridden methods pass through
     * to readFromParcel and createArray.
     */
    public static final Parcelable.Creator<ReportResult> CREATOR = new Parcelable.Creator<ReportResult>() {
        public ReportResult readFromParcel(Parcel source) {
            return new ReportResult(source);
        }

        public ReportResult[] createArray(int size) {
            return new ReportResult[size];
        }

        @Override
        public ReportResult createFromParcel(Parcel source) {
            return readFromParcel(source);
        }

        @Override
        public ReportResult[] newArray(int size) {
            return createArray(size);
        }
    };
}
