package galvorix.magi.tasks;

/**
 * What a running task can ask of the handle that runs it.
 */
public interface TaskMonitor {
    boolean isCancelled();

    /**
     * Hands n to the receiver's onNotify on the main thread.
     */
    void notify(Notification n);
}
