/*
 * Stands in for the analytics connector in tests by keeping everything in public collections that
 * a test can read or change directly. Conditional user properties sit in an insertion-ordered map
 * keyed by name. Setting an existing name replaces its value in place, while clearing a name and
 * setting it again moves it to the end. Listeners are held one per origin. logEvent records
 * "origin:name" and then trigger builds one bundle and passes it to every registered listener,
 * whatever its origin.
 */
package analytics;

import android.os.Bundle;

import com.google.firebase.analytics.connector.AnalyticsConnector;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An AnalyticsConnector as a caller hands one in: keeps conditional user properties in order of
 * setting, and sends each logged event back to the listener of its origin.
 */
public class FakeAnalyticsConnector implements AnalyticsConnector {
    /**
     * Keyed by each property's name, so iterating keySet gives the order in which names were first
     * set.
     */
    public final Map<String, ConditionalUserProperty> properties = new LinkedHashMap<>();
    public final Map<String, AnalyticsConnectorListener> listeners = new LinkedHashMap<>();
    public final List<String> logged = new ArrayList<>();
    /**
     * Returned for every origin, so one field sets the limit for all callers; a test can assign it
     * before use.
     */
    public int maxUserProperties = 3;

    /**
     * The extras carry the event name under "name" and a nested bundle holding the origin under
     * "params"; each listener gets the same bundle with id 0.
     */
    public void trigger(String origin, String name) {
        Bundle params = new Bundle();
        params.putString("_o", origin);
        Bundle extras = new Bundle();
        extras.putString("name", name);
        extras.putBundle("params", params);
        // Walks listeners in registration order, and an event logged for one origin also reaches
        // listeners of other origins.
        for (AnalyticsConnectorListener listener : listeners.values()) {
            listener.onMessageTriggered(0, extras);
        }
    }

    @Override
    public void logEvent(String origin, String name, Bundle params) {
        // Recorded before the listeners run, so the list shows the event even if a listener
        // throws.
        logged.add(origin + ":" + name);
        trigger(origin, name);
    }

    @Override
    public void setUserProperty(String origin, String name, Object value) {
    }

    @Override
    public Map<String, Object> getUserProperties(boolean includeInternal) {
        return new LinkedHashMap<>();
    }

    @Override
    public AnalyticsConnectorHandle registerAnalyticsConnectorListener(String origin, AnalyticsConnectorListener listener) {
        // A second registration for an origin already present returns null and leaves the first
        // listener in place.
        if (listeners.containsKey(origin)) {
            return null;
        }
        listeners.put(origin, listener);
        return new AnalyticsConnectorHandle() {
            @Override
            public void unregister() {
                // Removing by origin frees that origin, so a later
                // registerAnalyticsConnectorListener call for it succeeds again.
                listeners.remove(origin);
            }

            @Override
            public void registerEventNames(java.util.Set<String> names) {
            }

            @Override
            public void unregisterEventNames() {
            }
        };
    }

    @Override
    public void setConditionalUserProperty(ConditionalUserProperty property) {
        properties.put(property.name, property);
    }

    @Override
    public void clearConditionalUserProperty(String name, String clearEventName, Bundle clearEventParams) {
        properties.remove(name);
    }

    @Override
    public List<ConditionalUserProperty> getConditionalUserProperties(String origin, String namePrefix) {
        // Ignores the origin and prefix and returns a new list of all properties in map order, so
        // callers can change it without touching the map.
        return new ArrayList<>(properties.values());
    }

    @Override
    public int getMaxUserProperties(String origin) {
        return maxUserProperties;
    }
}
