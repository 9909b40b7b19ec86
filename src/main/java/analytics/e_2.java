package analytics;

import android.os.Bundle;

import com.google.firebase.analytics.connector.AnalyticsConnector;

/**
 * Receives analytics events from the AnalyticsConnector and hands each on: events of origin
 * "clx" to the receiver set with {@link #e}, all others to the one set with {@link #d}.
 */
public class e_2 implements AnalyticsConnector.AnalyticsConnectorListener {
    private volatile k7.b_2 breadcrumbReceiver;
    private volatile k7.b_2 originReceiver;

    public void d(k7.b_2 receiver) {
        breadcrumbReceiver = receiver;
    }

    public void e(k7.b_2 receiver) {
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
        k7.b_2 receiver = "clx".equals(params.getString("_o")) ? originReceiver : breadcrumbReceiver;
        if (name != null && receiver != null) {
            receiver.b(name, params);
        }
    }
}
