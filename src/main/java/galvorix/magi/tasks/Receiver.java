package galvorix.magi.tasks;

/**
 * Hears from a triggered task. Every call arrives on the main thread.
 */
public interface Receiver<T> {
    void onNotify(TaskHandle handle, Notification notify);

    void onResult(TaskHandle handle, T result);

    void onException(TaskHandle handle, Throwable throwable);
}
