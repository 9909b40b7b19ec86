/*
 * Builds a component runtime holding only the application context and the heartbeat service
 * component, running its work directly on the calling thread. It then checks what getHeartbeatType
 * reports as it is called for one key and then another.
 */
package heartbeat;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentRuntime;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class HeartbeatInfoServiceTest {
    @Test
    public void heartbeatsAreDueOncePerDayAndKey() {
        Context context = RuntimeEnvironment.getApplication();
        ComponentRuntime runtime = new ComponentRuntime(Runnable::run, Collections.emptyList(),
                Component.of(context, Context.class), HeartbeatInfoService.getComponent());
        HeartbeatInfo info = runtime.get(HeartbeatInfo.class);

        // First call for a key gives COMBINED, a repeat for the same key gives NONE, and a
        // different key the same day gives SDK.
        assertEquals(HeartbeatType.COMBINED, info.getHeartbeatType("fire-core"));
        assertEquals(HeartbeatType.NONE, info.getHeartbeatType("fire-core"));
        assertEquals(HeartbeatType.SDK, info.getHeartbeatType("fire-analytics"));
    }
}
