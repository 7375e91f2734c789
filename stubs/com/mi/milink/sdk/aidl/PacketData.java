/* Stand-in for the MiLink client library's packet (stubs/, not the real library). */
package com.mi.milink.sdk.aidl;

/** One message on the channel: a command name, its bytes and a business code from the server. */
public class PacketData {
    private String command;
    private byte[] data;
    private boolean needCached;
    private int busiCode;

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public boolean isNeedCached() {
        return needCached;
    }

    public void setNeedCached(boolean needCached) {
        this.needCached = needCached;
    }

    public int getBusiCode() {
        return busiCode;
    }

    public void setBusiCode(int busiCode) {
        this.busiCode = busiCode;
    }

    @Override
    public String toString() {
        return "PacketData{" + command + ", " + (data == null ? 0 : data.length) + " bytes, busiCode=" + busiCode + "}";
    }
}
