package com.xiaomi.hy.dj.callback2;

import java.util.Map;

/**
 * Listener with nine notification methods. Implementers must supply all of them, because none has
 * a default body.
 */
public abstract interface Callback {
    public abstract void onStart();
    
    public abstract void onTimeout(String request);
    
    public abstract void onCode(int code);
    
    public abstract void onData(Map<String,Object> data);
    
    public abstract void onRequest(String group, String key, String value);
    
    public abstract void onStatus(int status, String group, String message);
    
    public abstract void onEvent(String event, String eventMessage);
    
    public abstract void onWarning(String message);
    
    public abstract void onMessage(String message);
}
