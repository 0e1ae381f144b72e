package viewer.core.display;

/**
 * The view's background work switch. While {@code enabled} is false nothing new is started;
 * {@link #cancelAll()} stops what is pending (nothing is handed to it here, so it has nothing to
 * stop).
 */
public class TaskScheduler {
    public static class Holder {
        /**
         * The one shared instance, created when Holder is first used.
         */
        public static final TaskScheduler INSTANCE = new TaskScheduler();
    }

    public boolean enabled = true;

    public synchronized void cancelAll() {
    }
}
