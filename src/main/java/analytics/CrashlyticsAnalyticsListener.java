package analytics;

import android.os.Bundle;

import com.google.firebase.analytics.connector.AnalyticsConnector;
import com.google.firebase.crashlytics.internal.analytics.AnalyticsEventReceiver;

/**
 * Receives analytics events from the AnalyticsConnector and hands each on: events of origin
 * "clx" to the receiver set with {@link #setOriginReceiver}, all others to the one set with
 * {@link #setBreadcrumbReceiver}.
 */
public class CrashlyticsAnalyticsListener implements AnalyticsConnector.AnalyticsConnectorListener {
    private volatile AnalyticsEventReceiver breadcrumbReceiver;
    private volatile AnalyticsEventReceiver originReceiver;

    public void setBreadcrumbReceiver(AnalyticsEventReceiver receiver) {
        breadcrumbReceiver = receiver;
    }

    public void setOriginReceiver(AnalyticsEventReceiver receiver) {
        originReceiver = receiver;
    }

    @Override
    public void onMessageTriggered(int id, Bundle extras) {
        if (extras == null) {
            return;
        }
        String name = extras.getString("name");
        Bundle params = extras.getBundle("params");
        if (params == null) {
            params = new Bundle();
        }
        AnalyticsEventReceiver receiver = "clx".equals(params.getString("_o")) ? originReceiver : breadcrumbReceiver;
        if (name != null && receiver != null) {
            receiver.onEvent(name, params);
        }
    }
}
