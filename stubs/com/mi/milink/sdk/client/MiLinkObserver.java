/* Stand-in for the MiLink client library's channel state observer (stubs/, not the real library). */
package com.mi.milink.sdk.client;

/** Channel state callbacks; login state 2 means logged in. */
public interface MiLinkObserver {
    void onSuicideTime(int time);

    void onInternalError(int code, String message);

    void onServiceConnected(long time);

    void onServerStateUpdate(int oldState, int newState);

    void onLoginStateUpdate(int state);
}
