/*
 * Keeps a single scheduled pool of four threads, created when the class loads and shared by every
 * caller for the whole process.
 */
package util;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/** The app's one pool for background work: server calls, file and database jobs, delayed tasks. */
public final class BackgroundExecutor {
    public static final ScheduledExecutorService executor = Executors.newScheduledThreadPool(4);

    private BackgroundExecutor() {
    }

    /**
     * Returns that same pool typed as a plain Executor, for callers that only submit work and
     * never schedule it.
     */
    public static Executor getExecutor() {
        return executor;
    }
}
