package viewer.core.display;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

/**
 * The view's pending background work. While {@code enabled} is false nothing new is started;
 * {@link #cancelAll()} stops what is pending.
 */
public class TaskScheduler {
    public static class Holder {
        public static final TaskScheduler INSTANCE = new TaskScheduler();
    }

    public boolean enabled = true;
    private final List<Future<?>> pending = new ArrayList<>();

    public synchronized void cancelAll() {
        for (Future<?> future : pending) {
            future.cancel(true);
        }
        pending.clear();
    }
}
