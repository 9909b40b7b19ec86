/*
 * Stand-in for the crash-reporting SDK's breadcrumb receiver (not served): hands each event to
 * the handlers registered with it.
 */
package com.google.firebase.crashlytics.internal.analytics;

import android.os.Bundle;

import com.google.firebase.crashlytics.internal.breadcrumbs.BreadcrumbHandler;
import com.google.firebase.crashlytics.internal.breadcrumbs.BreadcrumbSource;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BreadcrumbAnalyticsEventReceiver implements AnalyticsEventReceiver, BreadcrumbSource {
    private final List<BreadcrumbHandler> handlers = new CopyOnWriteArrayList<>();

    @Override
    public void registerBreadcrumbHandler(BreadcrumbHandler handler) {
        handlers.add(handler);
    }

    @Override
    public void onEvent(String name, Bundle params) {
        for (BreadcrumbHandler handler : handlers) {
            handler.handleBreadcrumb(name, params);
        }
    }
}
