/*
 * Stand-in for the crash-reporting SDK's analytics event logger (not served).
 */
package com.google.firebase.crashlytics.internal.analytics;

import android.os.Bundle;

public interface AnalyticsEventLogger {
    void logEvent(String name, Bundle params);
}
