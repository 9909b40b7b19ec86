/*
 * Stand-in for the crash-reporting SDK's breadcrumb receiver (not served): hands each event to
 * the listeners registered with it.
 */
package k7;

import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class d_2 implements b_2, l7.b_2 {
    private final List<l7.a_2> listeners = new CopyOnWriteArrayList<>();

    @Override
    public void a(l7.a_2 listener) {
        listeners.add(listener);
    }

    @Override
    public void b(String name, Bundle params) {
        for (l7.a_2 listener : listeners) {
            listener.a(name, params);
        }
    }
}
