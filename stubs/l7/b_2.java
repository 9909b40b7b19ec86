/*
 * Stand-in for the crash-reporting SDK's breadcrumb registrar (not served).
 */
package l7;

public interface b_2 {
    void a(a_2 listener);
}
