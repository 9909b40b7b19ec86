/*
 * Robolectric tests of AnalyticsConnectorHandler against a fake connector, with the deferred
 * handler captured so that each test chooses when analytics becomes available. One test checks
 * that a breadcrumb listener registered early hears only events sent after availability. The other
 * checks that events logged earlier are dropped and later ones reach the connector with the crash
 * origin.
 */
package analytics;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import com.google.firebase.analytics.connector.AnalyticsConnector;
import com.google.firebase.inject.Deferred;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsConnectorHandlerTest {
    private final FakeAnalyticsConnector connector = new FakeAnalyticsConnector();
    private Deferred.DeferredHandler<AnalyticsConnector> pending;
    /**
     * The lambda keeps the handler that AnalyticsConnectorHandler gives its deferred source;
     * calling pending.handle later simulates analytics becoming available.
     */
    private final AnalyticsConnectorHandler handler = new AnalyticsConnectorHandler(handler -> pending = handler);

    @Test
    public void listenerAddedEarlyReceivesEventsOnceAnalyticsIsAvailable() {
        List<String> received = new ArrayList<>();
        handler.getListenerRegistrar().registerBreadcrumbHandler((name, params) -> received.add(name));

        connector.trigger("app", "before");
        pending.handle(() -> connector);
        connector.trigger("app", "screen_view");

        assertEquals(Collections.singletonList("screen_view"), received);
    }

    @Test
    public void eventLoggerLogsThroughConnectorWithCrashOriginOnceAvailable() {
        handler.getEventLogger().logEvent("dropped", new Bundle());
        assertEquals(Collections.emptyList(), connector.logged);

        pending.handle(() -> connector);
        handler.getEventLogger().logEvent("_ae", new Bundle());

        assertEquals(Collections.singletonList("clx:_ae"), connector.logged);
    }
}
