/*
 * Stand-in for the crash-reporting SDK's blocking event logger (not served): logs through the
 * given logger, then waits up to the timeout for the event to come back through the receiver.
 */
package k7;

import android.os.Bundle;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class c_2 implements a_2, b_2 {
    private final e_2 logger;
    private final int timeout;
    private final TimeUnit unit;
    private CountDownLatch latch;

    public c_2(e_2 logger, int timeout, TimeUnit unit) {
        this.logger = logger;
        this.timeout = timeout;
        this.unit = unit;
    }

    @Override
    public void a(String name, Bundle params) {
        CountDownLatch waiting;
        synchronized (this) {
            waiting = latch = new CountDownLatch(1);
        }
        logger.a(name, params);
        try {
            if (!waiting.await(timeout, unit)) {
                j7.f_2.f().k("Timed out waiting for the analytics event " + name);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        synchronized (this) {
            latch = null;
        }
    }

    @Override
    public synchronized void b(String name, Bundle params) {
        if (latch != null) {
            latch.countDown();
        }
    }
}
