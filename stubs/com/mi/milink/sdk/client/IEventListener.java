/* Stand-in for the MiLink client library's channel event listener (stubs/, not the real library). */
package com.mi.milink.sdk.client;

/** Channel events the app may react to (MiLinkManager re-inits on token and kick events). */
public interface IEventListener {
    void onEventGetServiceToken();

    void onEventServiceTokenExpired();

    void onEventShouldCheckUpdate();

    void onEventInvalidPacket();

    void onEventKickedByServer(int reason, long time, String extra);
}
