package galvorix.magi.tasks;

/**
 * Progress a running task passes to its receiver's onNotify.
 */
public class Notification {
    public int what;
    public Object data;

    public Notification(int what, Object data) {
        this.what = what;
        this.data = data;
    }
}
