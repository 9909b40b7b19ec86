package analytics;

import android.os.Bundle;

import g8.a_2;

import analytics.e_2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import k7.f_2;

import l7.b_2;
import l7.c_2;

/**
 * A handler class giving access to analytics event listeners and the event logger. Listeners
 * added before the analytics connector is available are kept and handed over once it is.
 */
public class AnalyticsConnectorHandler {
    private final a_2<g7.a_2> analyticsProvider;
    private final List<l7.a_2> pendingListeners;
    private volatile b_2 listenerRegistrar;
    private volatile k7.a_2 eventLogger;

    public AnalyticsConnectorHandler(a_2<g7.a_2> analyticsProvider) {
        this(analyticsProvider, new c_2(), new f_2());
    }

    public AnalyticsConnectorHandler(
            a_2<g7.a_2> analyticsProvider,
            b_2 listenerRegistrar,
            k7.a_2 eventLogger) {
        this.analyticsProvider = analyticsProvider;
        this.listenerRegistrar = listenerRegistrar;
        this.pendingListeners = new ArrayList<>();
        this.eventLogger = eventLogger;
        subscribeToAnalytics();
    }

    private void subscribeToAnalytics() {
        analyticsProvider.a(this::onAnalyticsAvailable);
    }

    private void logEvent(String name, Bundle params) {
        eventLogger.a(name, params);
    }

    private void addListener(l7.a_2 listener) {
        synchronized (this) {
            if (listenerRegistrar instanceof c_2) {
                pendingListeners.add(listener);
            }
            listenerRegistrar.a(listener);
        }
    }

    private void onAnalyticsAvailable(g8.b_2 provider) {
        j7.f_2.f().b("AnalyticsConnector now available.");
        g7.a_2 clientMeasurementApi = (g7.a_2) provider.get();
        k7.e_2 measurementEventLogger = new k7.e_2(clientMeasurementApi);
        e_2 measurementListener = new e_2();
        g7.a_2.a_3 registrar = AnalyticsConnectorHandler.registerCrashlyticsListener(clientMeasurementApi, measurementListener);
        if (registrar != null) {
            j7.f_2.f().b("Registered Firebase Analytics listener.");
            k7.d_2 eventsSet = new k7.d_2();
            k7.c_2 analyticsEventLogger =
                    new k7.c_2(measurementEventLogger, 500, TimeUnit.MILLISECONDS);
            synchronized (this) {
                for (l7.a_2 listener : pendingListeners) {
                    eventsSet.a(listener);
                }
                measurementListener.d(eventsSet);
                measurementListener.e(analyticsEventLogger);
                listenerRegistrar = eventsSet;
                eventLogger = analyticsEventLogger;
            }
        } else {
            j7.f_2.f()
                    .k("Could not register Firebase Analytics listener; a listener is already registered.");
        }
    }

    private static g7.a_2.a_3 registerCrashlyticsListener(g7.a_2 analyticsClient, e_2 listener) {
        g7.a_2.a_3 registrar =
                analyticsClient.d("clx", listener);
        if (registrar == null) {
            j7.f_2.f().b("Could not register AnalyticsConnectorListener with Crashlytics origin.");
            registrar =
                    analyticsClient.d("crash", listener);
            if (registrar != null) {
                j7.f_2.f()
                        .k(
                                "A new version of the Google Analytics for Firebase SDK is now available. For improved performance and compatibility with Crashlytics, please update to the latest version.");
            }
        }
        return registrar;
    }

    /**
     * Returns a {@link k7.a_2} instance that logs events through the current event logger.
     */
    public k7.a_2 getEventLogger() {
        return this::logEvent;
    }

    /**
     * Returns a {@link b_2} instance to add listeners for analytics events.
     */
    public b_2 getListenerRegistrar() {
        return this::addListener;
    }
}
