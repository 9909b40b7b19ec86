/*
 * Stand-in for the crash-reporting SDK's event logger (not served): logs each event through the
 * AnalyticsConnector with the origin "clx".
 */
package k7;

import android.os.Bundle;

import com.google.firebase.analytics.connector.AnalyticsConnector;

public class e_2 implements a_2 {
    private final AnalyticsConnector connector;

    public e_2(AnalyticsConnector connector) {
        this.connector = connector;
    }

    @Override
    public void a(String name, Bundle params) {
        connector.logEvent("clx", name, params);
    }
}
