package galvorix.magi.tasks;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs triggered tasks on background threads. Results and exceptions are posted to the main
 * Looper by the task's handle.
 */
public class TaskCenter {
    private final ExecutorService executor;

    public TaskCenter() {
        executor = Executors.newCachedThreadPool();
    }

    /**
     * Returns an un-triggered handle: set its receiver, then call pullTrigger().
     */
    public <T> TaskHandle arrange(Task<T> task) {
        return new TaskHandle(this, task);
    }

    void run(Runnable work) {
        executor.execute(work);
    }
}
