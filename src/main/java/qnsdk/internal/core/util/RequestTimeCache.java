/*
 * Stores one long per id in a private SharedPreferences file, behind a lazily built, synchronized
 * singleton.
 */
package qnsdk.internal.core.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * When the cloud was last asked for each id, kept across runs.
 */
public class RequestTimeCache {
    private static RequestTimeCache instance;
    private final SharedPreferences preferences;

    private RequestTimeCache(Context context) {
        preferences = context.getSharedPreferences("qn_request_time", Context.MODE_PRIVATE);
    }

    public static synchronized RequestTimeCache getInstance(Context context) {
        if (instance == null) {
            // Built from the application context, so the singleton holds no activity; contexts
            // passed on later calls are ignored.
            instance = new RequestTimeCache(context.getApplicationContext());
        }
        return instance;
    }

    public long getRequestTime(String id, long defaultTime) {
        return preferences.getLong(id, defaultTime);
    }

    public void saveRequestTime(String id, long time) {
        // apply writes to disk in the background, but a following getRequestTime already sees the
        // new value; an id never saved returns defaultTime.
        preferences.edit().putLong(id, time).apply();
    }
}
