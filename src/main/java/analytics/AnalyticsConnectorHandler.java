package analytics;

import android.os.Bundle;

import com.google.firebase.analytics.connector.AnalyticsConnector;
import com.google.firebase.inject.Deferred;
import com.google.firebase.inject.Provider;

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
    private final Deferred<AnalyticsConnector> analyticsProvider;
    private final List<l7.a_2> pendingListeners;
    private volatile b_2 listenerRegistrar;
    private volatile k7.a_2 eventLogger;

    public AnalyticsConnectorHandler(Deferred<AnalyticsConnector> analyticsProvider) {
        this(analyticsProvider, new c_2(), new f_2());
    }

    public AnalyticsConnectorHandler(
            Deferred<AnalyticsConnector> analyticsProvider,
            b_2 listenerRegistrar,
            k7.a_2 eventLogger) {
        this.analyticsProvider = analyticsProvider;
        this.listenerRegistrar = listenerRegistrar;
        this.pendingListeners = new ArrayList<>();
        this.eventLogger = eventLogger;
        subscribeToAnalytics();
    }

    private void subscribeToAnalytics() {
        analyticsProvider.whenAvailable(this::onAnalyticsAvailable);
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

    private void onAnalyticsAvailable(Provider<AnalyticsConnector> provider) {
        j7.f_2.f().b("AnalyticsConnector now available.");
        AnalyticsConnector clientMeasurementApi = (AnalyticsConnector) provider.get();
        k7.e_2 measurementEventLogger = new k7.e_2(clientMeasurementApi);
        e_2 measurementListener = new e_2();
        AnalyticsConnector.AnalyticsConnectorHandle registrar = AnalyticsConnectorHandler.registerCrashlyticsListener(clientMeasurementApi, measurementListener);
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

    private static AnalyticsConnector.AnalyticsConnectorHandle registerCrashlyticsListener(AnalyticsConnector analyticsClient, e_2 listener) {
        AnalyticsConnector.AnalyticsConnectorHandle registrar =
                analyticsClient.registerAnalyticsConnectorListener("clx", listener);
        if (registrar == null) {
            j7.f_2.f().b("Could not register AnalyticsConnectorListener with Crashlytics origin.");
            registrar =
                    analyticsClient.registerAnalyticsConnectorListener("crash", listener);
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
