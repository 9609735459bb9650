/*
 * Builds strings from two or three parts, returning a StringBuilder when the caller goes on
 * appending.
 */
package util;

/** String-building helpers shared by the app's callers. */
public final class StringUtils {
    private StringUtils() {
    }

    /** A builder holding {@code first} followed by {@code second}, to append more. */
    public static StringBuilder concat(String first, String second) {
        // A null first throws, since the StringBuilder constructor needs a string, while a null
        // second is appended as the text "null".
        return new StringBuilder(first).append(second);
    }

    /** A builder holding the three parts in order, to append more. */
    public static StringBuilder newBuilder(String first, String second, String third) {
        return new StringBuilder(first).append(second).append(third);
    }

    /**
     * Plain concatenation: a null prefix or text becomes the word "null" in the result.
     */
    public static String withPrefix(String prefix, String text) {
        return prefix + text;
    }
}
