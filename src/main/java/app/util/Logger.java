/*
 * Logs under the tag "Statistics" through android.util.Log. trace, logCall and value name the
 * calling method from the stack; d, debug and logf log a formatted string at debug level, and info
 * and log log a value's text.
 */
package app.util;

import android.util.Log;

/**
 * Debug logging over android.util.Log, under the names the code calls.
 */
public final class Logger {
    private static final String TAG = "Statistics";

    private Logger() {
    }

    private static String caller() {
        // Index 0 is caller itself and 1 the public Logger method, so 2 is the code that called
        // Logger.
        StackTraceElement element = new Throwable().getStackTrace()[2];
        return element.getClassName() + "." + element.getMethodName();
    }

    public static void trace() {
        Log.v(TAG, caller());
    }

    public static void logCall() {
        Log.v(TAG, caller());
    }

    public static void d(String format, Object... args) {
        Log.d(TAG, String.format(format, args));
    }

    public static void debug(String format, Object... args) {
        Log.d(TAG, String.format(format, args));
    }

    public static void logf(String format, Object... args) {
        Log.d(TAG, String.format(format, args));
    }

    public static void info(Object value) {
        Log.i(TAG, String.valueOf(value));
    }

    public static void value(Object value) {
        Log.d(TAG, caller() + ": " + value);
    }

    public static void log(Object value) {
        Log.d(TAG, String.valueOf(value));
    }
}
