/*
 * Stand-in for the crash-reporting SDK's disabled breadcrumb source (not served): handlers are
 * dropped.
 */
package com.google.firebase.crashlytics.internal.breadcrumbs;

import com.google.firebase.crashlytics.internal.Logger;

public class DisabledBreadcrumbSource implements BreadcrumbSource {
    @Override
    public void registerBreadcrumbHandler(BreadcrumbHandler handler) {
        Logger.getLogger().d("Analytics is unavailable; the listener is not registered yet.");
    }
}
