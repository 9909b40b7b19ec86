/*
 * Stand-in for the crash-reporting SDK's logger used while analytics is absent (not served):
 * the event is dropped, and that is logged.
 */
package k7;

import android.os.Bundle;

public class f_2 implements a_2 {
    @Override
    public void a(String name, Bundle params) {
        j7.f_2.f().b("Analytics is unavailable; dropped the event " + name);
    }
}
