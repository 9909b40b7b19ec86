/*
 * Stand-in for the crash-reporting SDK's analytics event receiver (not served).
 */
package com.google.firebase.crashlytics.internal.analytics;

import android.os.Bundle;

public interface AnalyticsEventReceiver {
    void onEvent(String name, Bundle params);
}
