package galvorix.magi.tasks;

/**
 * Work run off the main thread. The return value reaches Receiver.onResult, a thrown exception
 * Receiver.onException.
 */
public abstract class Task<T> {
    public abstract T execute(TaskMonitor monitor) throws Exception;
}
