/*
 * Stand-in for the crash-reporting SDK's logger, which is not served: one instance that writes
 * debug and warning lines to android.util.Log.
 */
package j7;

import android.util.Log;

public class f_2 {
    private static final f_2 INSTANCE = new f_2();
    private static final String TAG = "CrashReporting";

    public static f_2 f() {
        return INSTANCE;
    }

    public void b(String message) {
        Log.d(TAG, message);
    }

    public void k(String message) {
        Log.w(TAG, message);
    }
}
