/*
 * Stand-in for a third-party SDK's initializer that is not served here: it does nothing.
 */
package n2;

import android.content.Context;

public final class c_2 {
    private c_2() {
    }

    public static void a(Context context) {
    }
}
