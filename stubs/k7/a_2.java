/*
 * Stand-in for the crash-reporting SDK's analytics event logger (not served).
 */
package k7;

import android.os.Bundle;

public interface a_2 {
    void a(String name, Bundle params);
}
