/*
 * Turns a string map holding an experiment id and a variant id into an immutable value, and turns
 * that value into an Analytics conditional user property whose name is the experiment id and whose
 * value is the variant id. Instances are made only through fromMap, which rejects maps that lack
 * either key.
 */
package experiments;

import com.google.firebase.analytics.connector.AnalyticsConnector;

import java.util.Map;

/**
 * One experiment: its id and the variant the user is in.
 */
public class Experiment {
    private static final String EXPERIMENT_ID_KEY = "experimentId";
    private static final String VARIANT_ID_KEY = "variantId";

    private final String experimentId;
    private final String variantId;

    private Experiment(String experimentId, String variantId) {
        this.experimentId = experimentId;
        this.variantId = variantId;
    }

    /**
     * Extra keys are ignored, and a key whose value is null counts as missing, because get returns
     * null in both cases.
     */
    static Experiment fromMap(Map<String, String> map) throws ExperimentException {
        String experimentId = map.get(EXPERIMENT_ID_KEY);
        String variantId = map.get(VARIANT_ID_KEY);
        if (experimentId == null || variantId == null) {
            throw new ExperimentException("The experiment map lacks " + EXPERIMENT_ID_KEY + " or " + VARIANT_ID_KEY + ": " + map);
        }
        return new Experiment(experimentId, variantId);
    }

    String getName() {
        return experimentId;
    }

    /**
     * Only origin, name and value are set here; every other field keeps the default of a new
     * ConditionalUserProperty.
     */
    AnalyticsConnector.ConditionalUserProperty toConditionalUserProperty(String origin) {
        AnalyticsConnector.ConditionalUserProperty property = new AnalyticsConnector.ConditionalUserProperty();
        property.origin = origin;
        property.name = experimentId;
        property.value = variantId;
        return property;
    }
}
