// Stand-in for IntelliJ IDEA's platform API (not the real product): written from the plugin's calls.
package com.intellij.util.concurrency;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;

public final class AppExecutorUtil {
    private static final AtomicInteger COUNT = new AtomicInteger();
    private static final ScheduledThreadPoolExecutor SCHEDULED = new ScheduledThreadPoolExecutor(2, r -> {
        Thread thread = new Thread(r, "AppScheduledExecutor-" + COUNT.incrementAndGet());
        thread.setDaemon(true);
        return thread;
    });

    static {
        SCHEDULED.setRemoveOnCancelPolicy(true);
    }

    private AppExecutorUtil() {
    }

    /** One shared pool of daemon threads for scheduled work. */
    public static ScheduledExecutorService getAppScheduledExecutorService() {
        return SCHEDULED;
    }
}
