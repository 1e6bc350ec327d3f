package galvorix.magi.utils;

/**
 * A code paired with a payload.
 */
public class IDData {
    public int code;
    public Object data;

    public IDData(int code, Object data) {
        this.code = code;
        this.data = data;
    }

    /**
     * Returns data when it is an instance of klass, else null.
     */
    public <T> T tryToGet(Class<T> klass) {
        return klass.isInstance(data) ? klass.cast(data) : null;
    }
}
