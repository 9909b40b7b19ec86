/*
 * Tells Firebase components which heartbeats are due for an SDK. getComponent registers a factory
 * that builds the service from the container's Context and its set of HeartbeatRegistrar. The
 * service creates its HeartbeatStore lazily, on the first getHeartbeatType call. That method asks
 * the store about the SDK heartbeat and the global heartbeat at the same timestamp and maps the
 * two answers onto four types.
 */
package heartbeat;

import android.content.Context;

import com.google.firebase.components.Component;
import com.google.firebase.components.Dependency;
import com.google.firebase.components.Lazy;

import com.google.firebase.inject.Provider;

import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Decides which heartbeats are due, using a lazily created {@link HeartbeatStore}.
 */
public class HeartbeatInfoService implements HeartbeatInfo {
    /**
     * Gives every executor thread the same fixed name.
     */
    private final static ThreadFactory threadFactory = HeartbeatInfoService::newHeartbeatThread;
    private final Executor executor;
    private Provider<HeartbeatStore> infoProvider;

    /**
     * Creates the service with an executor of at most one thread.
     *
     * @param context           Context used to create the heartbeat store.
     * @param heartbeatBackends Registered heartbeat consumers.
     */
    private HeartbeatInfoService(
            final Context context,
            Set<HeartbeatRegistrar> heartbeatBackends) {
        // Lazy delays HeartbeatStore.create until first use. The pool has no core threads, at most
        // one thread and an unbounded queue, so tasks run one at a time and an idle thread ends
        // after 30 seconds.
        this(
                new Lazy<>(() -> createHeartbeatStore(context)),
                heartbeatBackends,
                new ThreadPoolExecutor(
                        /* corePoolSize= */ 0,
                        /* maximumPoolSize= */ 1,
                        /* keepAliveTime= */ 30,
                        TimeUnit.SECONDS,
                        new LinkedBlockingQueue<>(),
                        threadFactory));
    }

    /**
     * Takes the store provider and executor directly; the private constructor passes the lazy
     * store and its single-thread pool through here.
     */
    HeartbeatInfoService(
            Provider<HeartbeatStore> infoProvider,
            Set<HeartbeatRegistrar> heartbeatBackends,
            Executor executor) {
        this.infoProvider = infoProvider;
        this.executor = executor;
    }

    /**
     * Returns the {@link Component} that registers heartbeat services.
     */
    public static Component<HeartbeatInfo> getComponent() {
        // The container calls the factory with a required Context and every registered
        // HeartbeatRegistrar.
        return Component.builder(HeartbeatInfo.class)
                .add(Dependency.required(Context.class))
                .add(Dependency.setOf(HeartbeatRegistrar.class))
                .factory(container -> new HeartbeatInfoService(
                        container.get(Context.class),
                        container.setOf(HeartbeatRegistrar.class)))
                .build();
    }

    private static HeartbeatStore createHeartbeatStore(Context context) {
        return HeartbeatStore.create(context);
    }

    private static Thread newHeartbeatThread(Runnable runnable) {
        return new Thread(runnable, "heartbeat-information-executor");
    }

    /**
     * Returns which heartbeats are due for the given SDK at the current time.
     */
    @Override
    public HeartbeatType getHeartbeatType(String sdkName) {
        // One timestamp is used for both checks, so they are judged at the same instant.
        long now = System.currentTimeMillis();
        boolean shouldSendSdkHeartbeat = infoProvider.get().shouldSendSdkHeartbeat(sdkName, now);
        boolean shouldSendGlobalHeartbeat = infoProvider.get().shouldSendGlobalHeartbeat(now);

        // Both due gives COMBINED, only global gives GLOBAL, only the SDK gives SDK, and neither
        // gives NONE.
        if (shouldSendSdkHeartbeat && shouldSendGlobalHeartbeat) {
            return HeartbeatType.COMBINED;
        } else if (shouldSendGlobalHeartbeat){
            return HeartbeatType.GLOBAL;
        } else if (shouldSendSdkHeartbeat) {
            return HeartbeatType.SDK;
        } else {
            return HeartbeatType.NONE;
        }
    }
}
