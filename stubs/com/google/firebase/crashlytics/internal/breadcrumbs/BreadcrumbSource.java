/*
 * Stand-in for the crash-reporting SDK's breadcrumb source (not served): where handlers register.
 */
package com.google.firebase.crashlytics.internal.breadcrumbs;

public interface BreadcrumbSource {
    void registerBreadcrumbHandler(BreadcrumbHandler handler);
}
