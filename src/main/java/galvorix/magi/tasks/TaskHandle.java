/*
 * Runs one task on the center's pool and relays its notifications, its result or its thrown
 * exception to the receiver through posts to the main looper. The cancelled flag is shared by all
 * three paths. The worker reads it before starting, the task can poll it through the monitor, and
 * each post reads it again on the main thread just before the receiver is called.
 */
package galvorix.magi.tasks;

import android.os.Handler;
import android.os.Looper;

/**
 * One arranged task. pullTrigger() starts it; the receiver hears on the main thread, and hears
 * nothing once cancel() has been called.
 */
public class TaskHandle {
    private final TaskCenter center;
    private final Task<?> task;
    private Receiver receiver;
    private int id;
    /**
     * Volatile because cancel() is called from the caller's thread while the worker thread and
     * each posted runnable read the flag.
     */
    private volatile boolean cancelled;

    private final TaskMonitor monitor = new TaskMonitor() {
        @Override
        public boolean isCancelled() {
            return cancelled;
        }

        @Override
        public void notify(final Notification n) {
            post(new Runnable() {
                @Override
                public void run() {
                    receiver.onNotify(TaskHandle.this, n);
                }
            });
        }
    };

    TaskHandle(TaskCenter center, Task<?> task) {
        this.center = center;
        this.task = task;
    }

    public void setReceiver(Receiver r) {
        this.receiver = r;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int id() {
        return id;
    }

    public void pullTrigger() {
        center.run(new Runnable() {
            @Override
            public void run() {
                // A cancel made before the pool picks up the work skips execute entirely. Once
                // execute has begun, the task ends early only if it polls isCancelled on the
                // monitor.
                if (cancelled) {
                    return;
                }
                try {
                    final Object result = task.execute(monitor);
                    post(new Runnable() {
                        @Override
                        public void run() {
                            receiver.onResult(TaskHandle.this, result);
                        }
                    });
                } catch (final Throwable t) {
                    // Throwable is caught rather than Exception, so an Error thrown by the task is
                    // also posted to onException instead of escaping into the pool's thread.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            receiver.onException(TaskHandle.this, t);
                        }
                    });
                }
            }
        });
    }

    public void cancel() {
        cancelled = true;
    }

    /**
     * The cancel check runs on the main thread, so a cancel() made there stops every later call.
     */
    private void post(final Runnable call) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!cancelled && receiver != null) {
                    call.run();
                }
            }
        });
    }
}
