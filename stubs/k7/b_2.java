/*
 * Stand-in for the crash-reporting SDK's analytics event receiver (not served).
 */
package k7;

import android.os.Bundle;

public interface b_2 {
    void b(String name, Bundle params);
}
