/*
 * Decides whether a heartbeat is due for a key and records the send time in the same step, so each
 * SDK name and the shared global key answer true at most once per rolling day. Both public checks
 * are synchronized, so two concurrent callers cannot both see the same key as due.
 */
package heartbeat;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.concurrent.TimeUnit;

/**
 * Remembers when each heartbeat was last sent, in SharedPreferences. Each key, "global" and each
 * SDK name, is due at most once a day.
 */
public class HeartbeatStore {
    private static final String PREFERENCES_NAME = "heartbeat_store";
    private static final String GLOBAL = "global";
    private static final long DAY = TimeUnit.DAYS.toMillis(1);

    private final SharedPreferences preferences;

    private HeartbeatStore(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public static HeartbeatStore create(Context context) {
        return new HeartbeatStore(context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE));
    }

    public synchronized boolean shouldSendSdkHeartbeat(String sdkName, long now) {
        return shouldSend(sdkName, now);
    }

    public synchronized boolean shouldSendGlobalHeartbeat(long now) {
        return shouldSend(GLOBAL, now);
    }

    /**
     * A missing key is always due. Otherwise the key is due once at least DAY milliseconds have
     * passed since the stored time: stored 1000 and now 1000 + 86,400,000 is due. The check uses
     * elapsed time, not calendar days, and a true result overwrites the stored time, so asking
     * counts as sending.
     */
    private boolean shouldSend(String key, long now) {
        if (preferences.contains(key) && now - preferences.getLong(key, 0) < DAY) {
            return false;
        }
        preferences.edit().putLong(key, now).apply();
        return true;
    }
}
