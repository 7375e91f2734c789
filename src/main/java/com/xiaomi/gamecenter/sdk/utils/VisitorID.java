/*
 * Keeps one visitor id in a singleton. init binds the application context; getID then reads the
 * stored id lazily and, on request, creates and stores one. Before init, an id created by getID
 * lives only in memory.
 */
package com.xiaomi.gamecenter.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * A local visitor id for the device, a random UUID kept in SharedPreferences across starts.
 */
public class VisitorID {
    private static final String PREF_NAME = "mi_visitor_id";
    private static final String KEY_ID = "visitor_id";
    private static final VisitorID instance = new VisitorID();

    private Context context;
    private String id;

    /** Binds the store; the id is read from it again on the next {@link #getID(boolean)}. */
    public static void init(Context context) {
        // Locks the same instance as the synchronized getID, so a reset cannot interleave with a
        // read.
        synchronized (instance) {
            instance.context = context.getApplicationContext();
            instance.id = null;
        }
    }

    public static VisitorID getInstance() {
        return instance;
    }

    /**
     * @param create make and keep a new id when there is none yet
     * @return the id, or "" when there is none and {@code create} is false
     */
    public synchronized String getID(boolean create) {
        if (id == null && context != null) {
            id = prefs().getString(KEY_ID, null);
        }
        if (id == null && create) {
            // The dashes are removed, so the id is 32 hex characters.
            id = UUID.randomUUID().toString().replace("-", "");
            if (context != null) {
                // commit writes synchronously, so the id is stored before it is returned.
                prefs().edit().putString(KEY_ID, id).commit();
            }
        }
        return id == null ? "" : id;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }
}
