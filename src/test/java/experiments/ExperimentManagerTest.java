/*
 * Drives ExperimentManager against the fake connector, whose ordered property map shows which
 * experiments are set and in what order. The manager gets the connector through a supplier and is
 * given the origin "frc", which the test expects on the properties it sets. The first test checks
 * that active experiments are kept unchanged, that the oldest are evicted at the fake's limit of 3
 * and that unlisted ones are cleared. The second checks that invalid input, or a supplier that
 * yields no connector, throws ExperimentException and leaves the properties as they were.
 */
package experiments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import analytics.FakeAnalyticsConnector;

import com.google.firebase.analytics.connector.AnalyticsConnector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ExperimentManagerTest {
    private final FakeAnalyticsConnector connector = new FakeAnalyticsConnector();
    /**
     * The supplier is a lambda, so the connector is looked up each time the manager needs it.
     */
    private final ExperimentManager manager = new ExperimentManager(null, () -> connector, "frc");

    /**
     * Builds the map form of one experiment, with its id and variant under the keys the manager
     * reads.
     */
    private static Map<String, String> experiment(String id, String variant) {
        Map<String, String> map = new HashMap<>();
        map.put("experimentId", id);
        map.put("variantId", variant);
        return map;
    }

    /**
     * Copies the keys so an assertion sees the names as they were at the time of the call.
     */
    private List<String> names() {
        return new ArrayList<>(connector.properties.keySet());
    }

    @Test
    public void setExperimentsKeepsActiveEvictsOldestAndClearsStale() throws Exception {
        // Three experiments fit within the limit of 3 and are set in list order.
        manager.setExperiments(Arrays.asList(experiment("a", "1"), experiment("b", "1"), experiment("c", "1")));
        assertEquals(Arrays.asList("a", "b", "c"), names());

        // a and b stay active, so the two new ones push out the oldest (a, then b) past the limit of 3
        manager.setExperiments(Arrays.asList(experiment("a", "2"), experiment("b", "1"), experiment("c", "1"),
                experiment("d", "1"), experiment("e", "1")));
        assertEquals(Arrays.asList("c", "d", "e"), names());
        // The variant of c is still 1 after the second call.
        assertEquals("1", connector.properties.get("c").value);

        // c is kept as it was, d and e are stale
        manager.setExperiments(Collections.singletonList(experiment("c", "9")));
        assertEquals(Collections.singletonList("c"), names());
        assertEquals("1", connector.properties.get("c").value);
        // The stored origin is the one given to the manager's constructor.
        assertEquals("frc", connector.properties.get("c").origin);

        // An empty list leaves no experiment active, so every property is cleared.
        manager.setExperiments(Collections.emptyList());
        assertEquals(Collections.emptyList(), names());
    }

    @Test
    public void badInputChangesNothing() throws Exception {
        manager.setExperiments(Collections.singletonList(experiment("a", "1")));
        Map<String, String> noVariant = new HashMap<>();
        noVariant.put("experimentId", "b");

        // The second entry has no variant; the whole call fails, and c from the first entry is not
        // set either.
        assertThrows(ExperimentException.class,
                () -> manager.setExperiments(Arrays.asList(experiment("c", "1"), noVariant)));
        assertEquals(Collections.singletonList("a"), names());

        // A supplier that returns null makes both setting and clearing throw instead of doing
        // nothing.
        ExperimentManager withoutSdk = new ExperimentManager(null, () -> (AnalyticsConnector) null, "frc");
        assertThrows(ExperimentException.class, () -> withoutSdk.setExperiments(null));
        assertThrows(ExperimentException.class, withoutSdk::clearAllExperiments);
    }
}
