/*
 * Stand-in for the crash-reporting SDK's logger, which is not served: one instance that writes
 * debug and warning lines to android.util.Log.
 */
package com.google.firebase.crashlytics.internal;

import android.util.Log;

public class Logger {
    private static final Logger INSTANCE = new Logger();
    private static final String TAG = "CrashReporting";

    public static Logger getLogger() {
        return INSTANCE;
    }

    public void d(String message) {
        Log.d(TAG, message);
    }

    public void w(String message) {
        Log.w(TAG, message);
    }
}
