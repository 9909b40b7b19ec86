/*
 * Stand-in for the crash-reporting SDK's blocking event logger (not served): logs through the
 * given logger, then waits up to the timeout for the event to come back through the receiver.
 */
package com.google.firebase.crashlytics.internal.analytics;

import android.os.Bundle;

import com.google.firebase.crashlytics.internal.Logger;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class BlockingAnalyticsEventLogger implements AnalyticsEventLogger, AnalyticsEventReceiver {
    private final CrashlyticsOriginAnalyticsEventLogger logger;
    private final int timeout;
    private final TimeUnit unit;
    private CountDownLatch latch;

    public BlockingAnalyticsEventLogger(CrashlyticsOriginAnalyticsEventLogger logger, int timeout, TimeUnit unit) {
        this.logger = logger;
        this.timeout = timeout;
        this.unit = unit;
    }

    @Override
    public void logEvent(String name, Bundle params) {
        CountDownLatch waiting;
        synchronized (this) {
            waiting = latch = new CountDownLatch(1);
        }
        logger.logEvent(name, params);
        try {
            if (!waiting.await(timeout, unit)) {
                Logger.getLogger().w("Timed out waiting for the analytics event " + name);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        synchronized (this) {
            latch = null;
        }
    }

    @Override
    public synchronized void onEvent(String name, Bundle params) {
        if (latch != null) {
            latch.countDown();
        }
    }
}
