/*
 * Stand-in for the crash-reporting SDK's disabled breadcrumb registrar (not served): listeners
 * are dropped.
 */
package l7;

public class c_2 implements b_2 {
    @Override
    public void a(a_2 listener) {
        j7.f_2.f().b("Analytics is unavailable; the listener is not registered yet.");
    }
}
