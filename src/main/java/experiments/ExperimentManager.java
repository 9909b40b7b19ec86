/*
 * Keeps the Firebase analytics conditional user properties of one origin in line with a list of
 * experiment maps. setExperiments checks that the SDK is there, parses every map, and then passes
 * the result to replaceExperiments. That method clears the active properties whose names are not
 * in the list and sets the listed experiments that are not yet active, removing queued properties
 * first when the origin's limit is reached. An empty list clears every property of the origin.
 */
package experiments;

import android.content.Context;

import com.google.firebase.analytics.connector.AnalyticsConnector;
import com.google.firebase.inject.Provider;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Simple AB Testing
 * ExperimentManager provides a simple interface to inject a set of experiments
 * and remove old ones.
 */
public class ExperimentManager {
  /**
   * get() is called again for each analytics operation, not held as a single connector.
   */
  private final Provider<AnalyticsConnector> analyticsProvider;
  private final String origin;
  /**
   * Null until the first getMaxProperties call; the limit is then fetched once and reused.
   */
  private Integer cachedMaxProperties;

  public ExperimentManager(Context context,
                           Provider<AnalyticsConnector> analyticsProvider,
                           String origin) {
    this.analyticsProvider = analyticsProvider;
    this.origin = origin;
    this.cachedMaxProperties = null;
  }

  private void setConditionalProperty(AnalyticsConnector.ConditionalUserProperty experiment) {
    this.analyticsProvider.get().setConditionalUserProperty(experiment);
  }

  private void enqueueExperiments(List<Experiment> experiments) {
    // The queue starts with the properties still active, fetched after stale ones were cleared, so
    // freed slots count. For example, with a limit of 2, active [A, B] and new C, A is cleared and
    // C is set, leaving [B, C].
    Deque<AnalyticsConnector.ConditionalUserProperty> experimentQueue = new ArrayDeque<>(fetchProperties());
    int maxExperiments = getMaxProperties();
    for (Experiment experiment : experiments) {
      while (experimentQueue.size() >= maxExperiments) {
        clearProperty(experimentQueue.pollFirst().name);
      }

      AnalyticsConnector.ConditionalUserProperty conditionalUserProperty =
              experiment.toConditionalUserProperty(this.origin);

      setConditionalProperty(conditionalUserProperty);
      experimentQueue.offer(conditionalUserProperty);
    }
  }

  /**
   * If Experiment.fromMap throws for any map, setExperiments exits before any property is cleared
   * or set.
   */
  private static List<Experiment> parseExperiments(List<Map<String, String>> replacementExperiments) throws ExperimentException {
    List<Experiment> experiments = new ArrayList<>();

    for (Map<String, String> replacementExperiment : replacementExperiments) {
      Experiment experiment = Experiment.fromMap(replacementExperiment);
      experiments.add(experiment);
    }

    return experiments;
  }

  private List<AnalyticsConnector.ConditionalUserProperty> fetchProperties() {
    return this.analyticsProvider.get().getConditionalUserProperties(this.origin, "");
  }

  /**
   * An experiment whose name is already active is left as it is, even if its other fields differ.
   */
  private ArrayList<Experiment> filterNewExperiments(List<Experiment> replacementExperiments, Set<String> activeExperimentIds) {
    ArrayList<Experiment> result = new ArrayList<>();

    for (Experiment experiment : replacementExperiments) {
      if (!activeExperimentIds.contains(experiment.getName())) {
        result.add(experiment);
      }
    }

    return result;
  }

  /**
   * Returns the active properties whose names are not in the replacement set; these are the ones
   * to clear.
   */
  private ArrayList<AnalyticsConnector.ConditionalUserProperty> filterStaleProperties(List<AnalyticsConnector.ConditionalUserProperty> activeProperties, Set<String> replacementExperimentIds) {
    ArrayList<AnalyticsConnector.ConditionalUserProperty> result = new ArrayList<>();

    for (AnalyticsConnector.ConditionalUserProperty staleProperty : activeProperties) {
      if (!replacementExperimentIds.contains(staleProperty.name)) {
        result.add(staleProperty);
      }
    }

    return result;
  }

  /**
   * One analytics call at most for the lifetime of this manager.
   */
  private int getMaxProperties() {
    if (this.cachedMaxProperties == null) {
      this.cachedMaxProperties = this.analyticsProvider.get().getMaxUserProperties(this.origin);
    }

    return this.cachedMaxProperties;
  }

  private void clearProperty(String experimentId) {
    this.analyticsProvider.get().clearConditionalUserProperty(experimentId, null, null);
  }

  private void clearProperties(Collection<AnalyticsConnector.ConditionalUserProperty> experiments) {
    for (AnalyticsConnector.ConditionalUserProperty experiment : experiments) {
      clearProperty(experiment.name);
    }
  }

  private void replaceExperiments(List<Experiment> replacementExperiments) throws ExperimentException {
    // With nothing to keep, the name-diff below is skipped and the origin is emptied.
    if (replacementExperiments.isEmpty()) {
      clearAllExperiments();
      return;
    }

    Set<String> replacementExperimentIds = new HashSet<>();
    for (Experiment experiment : replacementExperiments) {
      replacementExperimentIds.add(experiment.getName());
    }

    List<AnalyticsConnector.ConditionalUserProperty> activeProperties = fetchProperties();

    Set<String> activePropertyIds = new HashSet<>();
    for (AnalyticsConnector.ConditionalUserProperty userProperty : activeProperties) {
      activePropertyIds.add(userProperty.name);
    }

    // Stale properties are cleared before new ones are queued, so enqueueExperiments starts from
    // fewer active properties and needs fewer removals.
    List<AnalyticsConnector.ConditionalUserProperty> staleExperiments = filterStaleProperties(activeProperties, replacementExperimentIds);

    clearProperties(staleExperiments);

    List<Experiment> newExperiments = filterNewExperiments(replacementExperiments, activePropertyIds);

    enqueueExperiments(newExperiments);
  }

  private void checkSdkAvailable() throws ExperimentException {
    // Every public entry point calls this first, so a missing connector fails with
    // ExperimentException before any other work.
    if (analyticsProvider.get() == null) {
      throw new ExperimentException("The Analytics SDK is not available. Please check that the Analytics SDK is included in your app dependencies.");
    }
  }

  public void clearAllExperiments() throws ExperimentException {
    checkSdkAvailable();

    List<AnalyticsConnector.ConditionalUserProperty> activeExperiments = fetchProperties();

    clearProperties(activeExperiments);
  }

  public void setExperiments(List<Map<String, String>> replacementExperiments) throws ExperimentException {
    checkSdkAvailable();

    // Checked after the SDK check, so a missing SDK is reported first even when the list is null.
    if (replacementExperiments == null) {
      throw new IllegalArgumentException("The replacementExperiments list is null.");
    }

    List<Experiment> experiments = parseExperiments(replacementExperiments);

    replaceExperiments(experiments);
  }

}
