/* Stand-in for the MiLink client library's channel client: talks to StandInGameServer in-process (stubs/, not the real library). */
package com.mi.milink.sdk.client;

import com.mi.milink.sdk.aidl.PacketData;

/**
 * The channel to the game server. Here the "server" is {@link StandInGameServer}; the system property
 * hydj.stub.offline=true makes the channel unreachable (no login, every send answers null).
 */
public class MiLinkChannelClient {
    private static final int LOGIN_STATE_NONE = 0;
    private static final int LOGIN_STATE_LOGGED_IN = 2;
    private MiLinkObserver observer;
    private IEventListener eventListener;
    private volatile int loginState = LOGIN_STATE_NONE;

    public void setMilinkStateObserver(MiLinkObserver observer) {
        this.observer = observer;
    }

    public void setEventListener(IEventListener listener) {
        this.eventListener = listener;
    }

    /** Logs in; the observer hears state 2 synchronously, or nothing while offline. */
    public void initUseChannelMode() {
        if (isOffline()) {
            loginState = LOGIN_STATE_NONE;
            return;
        }
        if (observer != null) {
            observer.onServiceConnected(System.currentTimeMillis());
        }
        loginState = LOGIN_STATE_LOGGED_IN;
        if (observer != null) {
            observer.onLoginStateUpdate(LOGIN_STATE_LOGGED_IN);
        }
    }

    /**
     * Sends the packet and waits for the answer. Returns null when offline or when the server has no
     * answer. A send before login asks the event listener for a service token (which re-inits), or
     * logs in itself without one. The stand-in answers at once, so the timeout is unused.
     */
    public PacketData sendDataBySimpleChannel(PacketData packet, int timeoutMs) {
        if (packet == null || isOffline()) {
            return null;
        }
        if (loginState != LOGIN_STATE_LOGGED_IN) {
            if (eventListener != null) {
                eventListener.onEventGetServiceToken();
            } else {
                initUseChannelMode();
            }
        }
        return StandInGameServer.handle(packet);
    }

    private static boolean isOffline() {
        return Boolean.parseBoolean(System.getProperty("hydj.stub.offline", "false"));
    }
}
