/*
 * Keeps pending PayResultCallback objects in a process-wide synchronized map keyed by increasing
 * ids, so a caller can pass a plain long instead of the callback and later take the callback back
 * exactly once with pop.
 */
package com.xiaomi.hy.dj.model;

import com.xiaomi.hy.dj.PayResultCallback;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class CallModel implements Serializable {
	private static AtomicLong lastCallId = new AtomicLong();
	private static Map callbacks = Collections.synchronizedMap(new HashMap());

	public static long add(PayResultCallback callback) {
		if (null == callback)
			return 0L;
		// Ids start at 1, so 0, which is returned for a null callback, never matches a stored
		// entry.
		long key = lastCallId.incrementAndGet();
		callbacks.put(key, callback);
		return key;
	}

	public static PayResultCallback pop(long key) {
		return (PayResultCallback) callbacks.remove(key);
	}

	public static boolean isExist(long key) {
		return callbacks.containsKey(key);
	}

}
