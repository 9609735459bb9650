/*
 * Starts a StringBuilder from one string for callers to keep appending to.
 */
package util.text.format.helper;

/** Starts a text to append to, as PayActivity builds its price labels. */
public final class TextBuilder {
    private TextBuilder() {
    }

    public static StringBuilder of(String first) {
        return new StringBuilder(first);
    }
}
