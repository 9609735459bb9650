package api;

/**
 * DEFAULT_VALUE is final and is set once, to 0.
 */
public final class LogConfig {
    public static final int DEFAULT_VALUE;

    static {
        DEFAULT_VALUE = 0;
    }
}
