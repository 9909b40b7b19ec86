/*
 * Stand-in for the mobile ads SDK's initialization status (not served here): no ad adapters.
 */
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
    @Override
    public String toString() {
        return "InitializationStatus{adapters=[]}";
    }
}
