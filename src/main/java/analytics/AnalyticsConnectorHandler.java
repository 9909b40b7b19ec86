/*
 * Bridges Crashlytics breadcrumb handlers and event logging to the Firebase Analytics connector,
 * which may arrive only after construction. The constructor subscribes to the deferred connector.
 * Until the connector arrives, handlers go to the starting BreadcrumbSource and events go to the
 * starting AnalyticsEventLogger. When it arrives, onAnalyticsAvailable registers a listener,
 * replays queued handlers into a new breadcrumb receiver, and swaps both volatile fields under the
 * object's lock. getEventLogger and getListenerRegistrar return delegates that read the current
 * fields on every call, so callers see the swap without asking again.
 */
package analytics;

import android.os.Bundle;

import com.google.firebase.analytics.connector.AnalyticsConnector;
import com.google.firebase.crashlytics.internal.Logger;
import com.google.firebase.crashlytics.internal.analytics.AnalyticsEventLogger;
import com.google.firebase.crashlytics.internal.analytics.BlockingAnalyticsEventLogger;
import com.google.firebase.crashlytics.internal.analytics.BreadcrumbAnalyticsEventReceiver;
import com.google.firebase.crashlytics.internal.analytics.CrashlyticsOriginAnalyticsEventLogger;
import com.google.firebase.crashlytics.internal.analytics.UnavailableAnalyticsEventLogger;
import com.google.firebase.crashlytics.internal.breadcrumbs.BreadcrumbHandler;
import com.google.firebase.crashlytics.internal.breadcrumbs.BreadcrumbSource;
import com.google.firebase.crashlytics.internal.breadcrumbs.DisabledBreadcrumbSource;
import com.google.firebase.inject.Deferred;
import com.google.firebase.inject.Provider;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * A handler class giving access to analytics event listeners and the event logger. Listeners
 * added before the analytics connector is available are kept and handed over once it is.
 */
public class AnalyticsConnectorHandler {
    private final Deferred<AnalyticsConnector> analyticsProvider;
    /**
     * Holds handlers added while the registrar is still a DisabledBreadcrumbSource. It is guarded
     * by this and replayed into the breadcrumb receiver once analytics is available.
     */
    private final List<BreadcrumbHandler> pendingListeners;
    /**
     * Both fields are volatile, so logEvent, which reads eventLogger without the lock, sees the
     * replacement written by onAnalyticsAvailable on the callback thread.
     */
    private volatile BreadcrumbSource listenerRegistrar;
    private volatile AnalyticsEventLogger eventLogger;

    public AnalyticsConnectorHandler(Deferred<AnalyticsConnector> analyticsProvider) {
        // The starting registrar is a DisabledBreadcrumbSource, so handlers added before the
        // connector arrives are queued; early events go to an UnavailableAnalyticsEventLogger.
        this(analyticsProvider, new DisabledBreadcrumbSource(), new UnavailableAnalyticsEventLogger());
    }

    public AnalyticsConnectorHandler(
            Deferred<AnalyticsConnector> analyticsProvider,
            BreadcrumbSource listenerRegistrar,
            AnalyticsEventLogger eventLogger) {
        this.analyticsProvider = analyticsProvider;
        this.listenerRegistrar = listenerRegistrar;
        this.pendingListeners = new ArrayList<>();
        this.eventLogger = eventLogger;
        // Subscribing comes last, after every field is assigned, so the callback finds them set
        // even if it runs at once.
        subscribeToAnalytics();
    }

    private void subscribeToAnalytics() {
        analyticsProvider.whenAvailable(this::onAnalyticsAvailable);
    }

    private void logEvent(String name, Bundle params) {
        eventLogger.logEvent(name, params);
    }

    private void addListener(BreadcrumbHandler listener) {
        synchronized (this) {
            // The instanceof check tells whether the connector has arrived yet. Only before then
            // is the handler kept for replay; either way it is also passed to the current
            // registrar.
            if (listenerRegistrar instanceof DisabledBreadcrumbSource) {
                pendingListeners.add(listener);
            }
            listenerRegistrar.registerBreadcrumbHandler(listener);
        }
    }

    private void onAnalyticsAvailable(Provider<AnalyticsConnector> provider) {
        Logger.getLogger().d("AnalyticsConnector now available.");
        AnalyticsConnector clientMeasurementApi = provider.get();
        CrashlyticsOriginAnalyticsEventLogger measurementEventLogger = new CrashlyticsOriginAnalyticsEventLogger(clientMeasurementApi);
        CrashlyticsAnalyticsListener measurementListener = new CrashlyticsAnalyticsListener();
        // A null handle means neither origin string could be registered;
        // registerCrashlyticsListener holds the order in which they are tried.
        AnalyticsConnector.AnalyticsConnectorHandle registrar = AnalyticsConnectorHandler.registerCrashlyticsListener(clientMeasurementApi, measurementListener);
        if (registrar != null) {
            Logger.getLogger().d("Registered Firebase Analytics listener.");
            BreadcrumbAnalyticsEventReceiver breadcrumbReceiver = new BreadcrumbAnalyticsEventReceiver();
            // Wraps the measurement logger with a 500 millisecond limit. The same object is set as
            // the listener's origin receiver below and becomes the new eventLogger.
            BlockingAnalyticsEventLogger analyticsEventLogger =
                    new BlockingAnalyticsEventLogger(measurementEventLogger, 500, TimeUnit.MILLISECONDS);
            // Replay and swap share one lock with addListener. A handler added after the replay
            // but before listenerRegistrar changes would otherwise go into pendingListeners and
            // never reach the receiver.
            synchronized (this) {
                for (BreadcrumbHandler listener : pendingListeners) {
                    breadcrumbReceiver.registerBreadcrumbHandler(listener);
                }
                measurementListener.setBreadcrumbReceiver(breadcrumbReceiver);
                measurementListener.setOriginReceiver(analyticsEventLogger);
                listenerRegistrar = breadcrumbReceiver;
                eventLogger = analyticsEventLogger;
            }
        } else {
            // Both fields keep their starting values here, so handlers stay queued and events go
            // to the starting logger.
            Logger.getLogger()
                    .w("Could not register Firebase Analytics listener; a listener is already registered.");
        }
    }

    private static AnalyticsConnector.AnalyticsConnectorHandle registerCrashlyticsListener(AnalyticsConnector analyticsClient, CrashlyticsAnalyticsListener listener) {
        // Tries the "clx" origin first and falls back to "crash" only when that returns null; a
        // null from both is returned to the caller.
        AnalyticsConnector.AnalyticsConnectorHandle registrar =
                analyticsClient.registerAnalyticsConnectorListener("clx", listener);
        if (registrar == null) {
            Logger.getLogger().d("Could not register AnalyticsConnectorListener with Crashlytics origin.");
            registrar =
                    analyticsClient.registerAnalyticsConnectorListener("crash", listener);
            if (registrar != null) {
                Logger.getLogger()
                        .w(
                                "A new version of the Google Analytics for Firebase SDK is now available. For improved performance and compatibility with Crashlytics, please update to the latest version.");
            }
        }
        return registrar;
    }

    /**
     * Returns a {@link AnalyticsEventLogger} instance that logs events through the current event logger.
     */
    public AnalyticsEventLogger getEventLogger() {
        // Returns a method reference rather than the field itself, so the returned logger follows
        // later swaps of eventLogger.
        return this::logEvent;
    }

    /**
     * Returns a {@link BreadcrumbSource} instance to add listeners for analytics events.
     */
    public BreadcrumbSource getListenerRegistrar() {
        // Like getEventLogger, this delegates on each call, so a handler registered through it
        // goes to whichever registrar is current at that moment.
        return this::addListener;
    }
}
