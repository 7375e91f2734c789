/*
 * Declares nine callback methods covering start, timeout, codes, data maps, requests, status,
 * events, warnings and messages, with no implementation shown here.
 */
package com.xiaomi.hy.dj.callback2;

import java.util.Map;

public interface Callback {
    void onStart();
    
    void onTimeout(String request);
    
    void onCode(int code);
    
    void onData(Map<String,Object> data);
    
    void onRequest(String group, String key, String value);
    
    void onStatus(int status, String group, String message);
    
    void onEvent(String event, String eventMessage);
    
    void onWarning(String message);
    
    void onMessage(String message);
}
