/*
 * Stand-in for the crash-reporting SDK's breadcrumb listener (not served).
 */
package l7;

import android.os.Bundle;

public interface a_2 {
    void a(String name, Bundle params);
}
