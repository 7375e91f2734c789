/*
 * Sends requests over a MiLink channel client as protobuf packets, either HTTP-style requests
 * wrapped in HttpTransfer.RequestInfo or arbitrary protobuf messages. One shared instance is
 * created lazily by getInstance; its constructor wires the state observer and event listener,
 * starts channel-mode initialisation and then blocks up to five seconds for a login signal. The
 * observer's login callback sets the loggedIn flag and wakes the waiting constructor through the
 * shared lock monitor. Each send method builds a packet whose command comes from
 * MiLinkCommands.fromUrl or the caller, sends it synchronously with a 15-second timeout and
 * returns null when no response packet arrives.
 */
package com.xiaomi.hy.dj.milink;

import android.text.TextUtils;

import com.google.protobuf.ByteString;
import com.google.protobuf.GeneratedMessage;
import com.mi.milink.sdk.aidl.PacketData;
import com.mi.milink.sdk.client.IEventListener;
import com.mi.milink.sdk.client.MiLinkChannelClient;
import com.mi.milink.sdk.client.MiLinkObserver;
import com.xiaomi.hy.dj.logging.SdkLogger;
import com.xiaomi.hy.dj.pb.HttpTransfer;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

public class MiLinkManager {
    private static final String TAG = "MiDJSdk.MiLinkManager";
    /**
     * Volatile so that the double-checked read in getInstance sees a fully constructed instance
     * once it is published.
     */
    private static volatile MiLinkManager instance = null;
    private long startTime = 0;
    public MiLinkChannelClient channelClient;
    /**
     * Used only as a monitor: waitForLogin waits on it and onLoginStateUpdate notifies on it.
     */
    private byte[] lock = new byte[0];
    /**
     * Written by the observer callback and read without the lock by waitForLogin and isLoggedIn,
     * hence volatile; true only while the most recent login state update reported 2.
     */
    private volatile boolean loggedIn;
    /**
     * Numeric codes written into RequestInfo's method and protocol fields.
     */
    private static final int METHOD_GET = 0;
    private static final int METHOD_POST = 1;
    private static final int PROTOCOL_HTTP = 0;
    private static final int PROTOCOL_HTTPS = 1;
    /**
     * Passed as the timeout of every sendDataBySimpleChannel call in this class.
     */
    private static final int TIMEOUT_MS = 15000;

    public MiLinkManager() {
        SdkLogger.debug(TAG, "new MiLinkManager start");
        this.channelClient = new MiLinkChannelClient();
        // stateObserver is a field initializer, so it is already assigned when the constructor
        // body runs here.
        this.channelClient.setMilinkStateObserver(this.stateObserver);
        // Token fetched, token expired and kicked by server all re-run channel-mode
        // initialisation; the update-check and invalid-packet events are ignored.
        this.channelClient.setEventListener(new IEventListener() {
            @Override
            public void onEventGetServiceToken() {
                MiLinkManager.this.channelClient.initUseChannelMode();
            }

            @Override
            public void onEventServiceTokenExpired() {
                MiLinkManager.this.channelClient.initUseChannelMode();
            }

            @Override
            public void onEventShouldCheckUpdate() {

            }

            @Override
            public void onEventInvalidPacket() {

            }

            @Override
            public void onEventKickedByServer(int reason, long time, String extra) {
                MiLinkManager.this.channelClient.initUseChannelMode();
            }
        });
        // Taken just before initialisation so onServiceConnected can measure connection time from
        // it.
        this.startTime = System.currentTimeMillis();
        this.channelClient.initUseChannelMode();

        //阻塞等待信令登录结束
        waitForLogin();
        SdkLogger.debug(TAG, "new MiLinkManager end");
    }

    /**
     * Double-checked locking: the first call builds the manager, which may block its caller for up
     * to five seconds while waiting for login; later calls return the same object without locking.
     */
    public static MiLinkManager getInstance() {
        if (instance == null) {
            synchronized (MiLinkManager.class) {
                if (instance == null) {
                    instance = new MiLinkManager();
                }
            }
        }
        return instance;
    }

    /**
     * Can still be false after construction, because the constructor stops waiting after five
     * seconds whether or not login succeeded.
     */
    public boolean isLoggedIn() {
        return loggedIn;
    }

    /**
     * Builds a GET RequestInfo with params appended to the URL as a query string and headers as
     * name-value pairs, then sends it and parses the response; a parse failure surfaces as
     * IOException and a null response packet yields null.
     */
    public HttpTransfer.ResponseInfo sendGet(String url, Map<String, String> headers, Map<String, String> params) throws IOException {
        HttpTransfer.RequestInfo.Builder requestInfoBuilder = HttpTransfer.RequestInfo.newBuilder();
        //第一步，判断Get、Post类型
        requestInfoBuilder.setMethod(METHOD_GET);
        //第二步，通过url判断是http还是https。
        if (url.startsWith("https")) {
            // The prefix test is case-sensitive, so a URL starting with HTTPS in capitals is sent
            // with PROTOCOL_HTTP.
            requestInfoBuilder.setProtocol(PROTOCOL_HTTPS);
        } else {
            requestInfoBuilder.setProtocol(PROTOCOL_HTTP);
        }
        //第四步，对于get请求，将params和url拼接，设置到URL中
        if (null != params && params.size() > 0) {
            // Entries are joined in the map's iteration order with values URL-encoded as UTF-8;
            // keys are appended unencoded.
            StringBuilder paramSB = new StringBuilder();
            Iterator< ? > it = params.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, String> entry = (Map.Entry<String, String>) it.next();
                if (paramSB.length() > 0) {
                    paramSB.append("&");
                }
                paramSB.append(entry.getKey());
                paramSB.append("=");
                // If encoding fails the key is still written with an empty value, giving for
                // example k= in the query.
                try {
                    paramSB.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                } catch (Exception e) {
                    paramSB.append("");
                }
            }
            if (!paramSB.toString().equals("") && !paramSB.toString().equals("?")) {
                String andOrQues = url.contains("?") ? "&" : "?";
                url = url + andOrQues;
                url = url + paramSB.toString();
            }
        }
        // The URL is set only after the query is appended, and the same extended URL is passed to
        // MiLinkCommands.fromUrl below.
        requestInfoBuilder.setUrl(url);
        //第五步，设置header
        if (null != headers && headers.size() > 0) {
            Iterator< ? > it = headers.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, String> entry = (Map.Entry<String, String>) it.next();
                // Each map entry becomes one header pair, in the map's iteration order.
                requestInfoBuilder.addHeaders(HttpTransfer.NameValuePair.newBuilder().setName(entry.getKey()).setValue(entry.getValue()).build());
            }

        }
        HttpTransfer.RequestInfo requestInfo = requestInfoBuilder.build();

        //第六步，通过milink的简单通道发送
        PacketData requestPacket = new PacketData();
        // The command is derived from the full URL including the query string, whereas sendPost
        // derives it from the URL as passed in.
        requestPacket.setCommand(MiLinkCommands.fromUrl(url));
        requestPacket.setData(requestInfo.toByteArray());
        // Blocks the calling thread for up to TIMEOUT_MS; a null return is treated as no response.
        PacketData responsePacket = channelClient.sendDataBySimpleChannel(requestPacket, TIMEOUT_MS);
        requestPacket.setNeedCached(true);
        HttpTransfer.ResponseInfo responseInfo = null;
        if (null != responsePacket) {
            responseInfo = HttpTransfer.ResponseInfo.parseFrom(responsePacket.getData());
        }
        return responseInfo;
    }

    /**
     * Sends a caller-built packet unchanged and returns the raw response packet, which may be
     * null.
     */
    public PacketData sendPacket(PacketData requestPacket) {
        return channelClient.sendDataBySimpleChannel(requestPacket, TIMEOUT_MS);
    }

    /**
     * Returns null without sending when the message is null or the command is empty, and also when
     * no response packet arrives; request and response are both logged at warn level.
     */
    public PacketData sendMessage(String cmd, GeneratedMessage requestMessage) throws IOException {
        if (requestMessage != null && !TextUtils.isEmpty(cmd)) {
            SdkLogger.warn(TAG,
                    new StringBuilder().append(cmd).append(" req ").append(requestMessage).toString());
            PacketData requestPacket = new PacketData();
            requestPacket.setCommand(cmd);
            requestPacket.setData(requestMessage.toByteArray());
            PacketData responsePacket = channelClient.sendDataBySimpleChannel(requestPacket, TIMEOUT_MS);
            requestPacket.setNeedCached(true);
            SdkLogger.warn(TAG,
                    new StringBuilder().append(cmd).append(" resp ").append(responsePacket).toString());
            if (null != responsePacket) {
                return responsePacket;
            }
        }
        return null;

    }

    /**
     * Unlike sendGet, params travel as separate form pairs inside RequestInfo rather than in the
     * URL, so the URL and the command derived from it stay as given; request and parsed response
     * are logged at warn level.
     */
    public HttpTransfer.ResponseInfo sendPost(String url, Map<String, String> headers, Map<String, String> params) throws IOException {
        HttpTransfer.RequestInfo.Builder requestInfoBuilder = HttpTransfer.RequestInfo.newBuilder();
        //第二步，url
        requestInfoBuilder.setUrl(url);
        //第三步，判断Get、Post类型
        requestInfoBuilder.setMethod(METHOD_POST);
        //第四步，通过url判断是http还是https。
        if (url.startsWith("https")) {
            requestInfoBuilder.setProtocol(PROTOCOL_HTTPS);
        } else {
            requestInfoBuilder.setProtocol(PROTOCOL_HTTP);
        }
        //第五步，构建表单参数
        if (null != params && params.size() > 0) {
            Iterator< ? > it = params.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, String> entry = (Map.Entry<String, String>) it.next();
                requestInfoBuilder.addParams(HttpTransfer.NameValuePair.newBuilder().setName(entry.getKey()).setValue(entry.getValue()).build());
            }

        }
        //第六步，设置header
        if (null != headers && headers.size() > 0) {
            Iterator< ? > it = headers.entrySet().iterator();

            while (it.hasNext()) {
                Map.Entry<String, String> entry = (Map.Entry<String, String>) it.next();
                requestInfoBuilder.addHeaders(HttpTransfer.NameValuePair.newBuilder().setName(entry.getKey()).setValue(entry.getValue()).build());
            }

        }
        HttpTransfer.RequestInfo requestInfo = requestInfoBuilder.build();

        //第七步，通过milink的简单通道发送
        String cmd = MiLinkCommands.fromUrl(url);
        SdkLogger.warn(TAG,
                new StringBuilder().append(cmd).append(" req ").append(requestInfo).toString());
        PacketData requestPacket = new PacketData();
        requestPacket.setCommand(cmd);
        requestPacket.setData(requestInfo.toByteArray());
        PacketData responsePacket = channelClient.sendDataBySimpleChannel(requestPacket, TIMEOUT_MS);
        HttpTransfer.ResponseInfo responseInfo = null;
        if (null != responsePacket) {
            responseInfo = HttpTransfer.ResponseInfo.parseFrom(responsePacket.getData());
        }
        SdkLogger.warn(TAG,
                new StringBuilder().append(cmd).append(" resp ").append(responseInfo).toString());
        return responseInfo;
    }

    /**
     * Sends a raw byte body in place of form params; a null or empty body leaves the entity unset,
     * and the bytes are copied into a ByteString, so later changes to requestBody do not alter the
     * request.
     */
    public HttpTransfer.ResponseInfo sendPostBytes(String url, Map<String, String> headers, byte[] requestBody) throws IOException {
        HttpTransfer.RequestInfo.Builder requestInfoBuilder = HttpTransfer.RequestInfo.newBuilder();
        //第二步，url
        requestInfoBuilder.setUrl(url);
        //第三步，判断Get、Post类型
        requestInfoBuilder.setMethod(METHOD_POST);
        //第四步，通过url判断是http还是https。
        if (url.startsWith("https")) {
            requestInfoBuilder.setProtocol(PROTOCOL_HTTPS);
        } else {
            requestInfoBuilder.setProtocol(PROTOCOL_HTTP);
        }
        //第五步，设置请求体
        if (null != requestBody && requestBody.length > 0) {
            requestInfoBuilder.setByteArrayEntity(ByteString.copyFrom(requestBody));
        }
        //第六步，设置header
        if (null != headers && headers.size() > 0) {
            Iterator< ? > it = headers.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, String> entry = (Map.Entry<String, String>) it.next();
                requestInfoBuilder.addHeaders(HttpTransfer.NameValuePair.newBuilder().setName(entry.getKey()).setValue(entry.getValue()).build());
            }

        }
        HttpTransfer.RequestInfo requestInfo = requestInfoBuilder.build();

        //第七步，通过milink的简单通道发送
        PacketData requestPacket = new PacketData();
        requestPacket.setCommand(MiLinkCommands.fromUrl(url));
        requestPacket.setData(requestInfo.toByteArray());
        PacketData responsePacket = channelClient.sendDataBySimpleChannel(requestPacket, TIMEOUT_MS);
        HttpTransfer.ResponseInfo responseInfo = null;
        if (null != responsePacket) {
            responseInfo = HttpTransfer.ResponseInfo.parseFrom(responsePacket.getData());
        }
        return responseInfo;
    }

    /**
     * Returns at once if already logged in; otherwise waits on lock until onLoginStateUpdate
     * notifies or five seconds pass, then reports the flag. An interrupt ends the wait early and
     * is only printed, and the constructor ignores the return value.
     */
    private boolean waitForLogin() {
        if (loggedIn) {
            return true;
        }
        synchronized (lock) {
            try {
                // Checked again under the lock, so a login notified since the check above is not missed.
                if (!loggedIn) lock.wait(5000);//等待milink信令登录成功，最多等待5秒
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return loggedIn;
    }

    MiLinkObserver stateObserver = new MiLinkObserver() {

        @Override
        public void onSuicideTime(int time) {

        }

        @Override
        public void onInternalError(int code, String message) {

        }

        @Override
        public void onServiceConnected(long time) {
            // 连接成功耗时
            long consume = System.currentTimeMillis() - MiLinkManager.this.startTime;

        }

        @Override
        public void onServerStateUpdate(int oldState, int newState) {

        }

        @Override
        public void onLoginStateUpdate(int state) {
            SdkLogger.debug(TAG, "onLoginStateUpdate " + state);
            // 2 表示登录成功，唤醒等待登录的线程
            if (2 == state) {
                // The flag is set before taking the lock, so a waiter that rechecks it under the
                // lock, or wakes from notifyAll, sees true.
                loggedIn = true;
                synchronized (lock) {
                    try {
                        lock.notifyAll();
                        SdkLogger.debug(TAG, "notify Milinked login ");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // Any other state clears the flag, so isLoggedIn reflects only the latest update.
                loggedIn = false;
            }
        }
    };
}
