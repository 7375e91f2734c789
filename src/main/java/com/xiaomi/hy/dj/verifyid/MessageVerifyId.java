/*
 * Holds a verification result parsed from a JSON reply and carries it between components as a
 * Parcelable. The JSON constructor reads errorCode, isAdult, pid, bgUrl, extention and confId.
 * writeToParcel and CREATOR copy those same six fields in a fixed order, while the json field is
 * not filled by the constructor, is not parceled, and is set only through setJson.
 */
package com.xiaomi.hy.dj.verifyid;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class MessageVerifyId implements Parcelable {

    protected int errorCode;
    protected boolean adult;
    protected String pid;
    protected String bgUrl;
    protected String extention;
    protected int confId;
    protected JSONObject json;


    public MessageVerifyId() {

    }

    /**
     * A null object leaves every field at its Java default, so errorCode and confId are 0. A
     * present object that lacks those keys gives -1 for each.
     */
    public MessageVerifyId(JSONObject json) {
        if (null == json)
            return;

        errorCode = json.optInt("errorCode", -1);
        // adult stays false unless the reply carries isAdult.
        if (json.has("isAdult")) {
            adult = json.optBoolean("isAdult", false);
        }
        pid = json.optString("pid");
        bgUrl = json.optString("bgUrl");
        extention = json.optString("extention");
        confId = json.optInt("confId", -1);
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public boolean isAdult() {
        return adult;
    }

    public void setAdult(boolean adult) {
        this.adult = adult;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getExtention() {
        return extention;
    }

    public void setExtention(String extention) {
        this.extention = extention;
    }

    public int getConfId() {
        return confId;
    }

    public void setConfId(int confId) {
        this.confId = confId;
    }

    public JSONObject getJson() {
        return json;
    }

    public void setJson(JSONObject json) {
        this.json = json;
    }

    public String getBgUrl() {
        return bgUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flag) {
        dest.writeInt(errorCode);
        // The boolean travels as the text "true" or "false" and is turned back with
        // Boolean.valueOf, so any other text reads as false.
        dest.writeString(String.valueOf(adult));
        dest.writeString(pid);
        dest.writeString(extention);
        dest.writeInt(confId);
        dest.writeString(bgUrl);
    }


    public static final Creator<MessageVerifyId> CREATOR = new Creator<MessageVerifyId>() {
        @Override
        public MessageVerifyId createFromParcel(Parcel source) {
            // Reads must follow the write order exactly: int, string, string, string, int, string.
            // Reordering the writes without matching reads mixes up the fields.
            MessageVerifyId messageVerifyId = new MessageVerifyId();
            messageVerifyId.errorCode = source.readInt();
            messageVerifyId.adult = Boolean.valueOf(source.readString());
            messageVerifyId.pid = source.readString();
            messageVerifyId.extention = source.readString();
            messageVerifyId.confId = source.readInt();
            messageVerifyId.bgUrl = source.readString();
            return messageVerifyId;
        }

        @Override
        public MessageVerifyId[] newArray(int size) {
            return new MessageVerifyId[size];
        }
    };
}
