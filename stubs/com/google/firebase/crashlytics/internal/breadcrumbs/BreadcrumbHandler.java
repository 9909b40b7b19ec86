/*
 * Stand-in for the crash-reporting SDK's breadcrumb handler (not served).
 */
package com.google.firebase.crashlytics.internal.breadcrumbs;

import android.os.Bundle;

public interface BreadcrumbHandler {
    void handleBreadcrumb(String name, Bundle params);
}
