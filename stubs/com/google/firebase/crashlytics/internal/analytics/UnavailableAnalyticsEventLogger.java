/*
 * Stand-in for the crash-reporting SDK's logger used while analytics is absent (not served):
 * the event is dropped, and that is logged.
 */
package com.google.firebase.crashlytics.internal.analytics;

import android.os.Bundle;

import com.google.firebase.crashlytics.internal.Logger;

public class UnavailableAnalyticsEventLogger implements AnalyticsEventLogger {
    @Override
    public void logEvent(String name, Bundle params) {
        Logger.getLogger().d("Analytics is unavailable; dropped the event " + name);
    }
}
