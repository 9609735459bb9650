/*
 * Mutable holder for one span: its start and end milliseconds and its text.
 */
package app.voice;

public final class Segment {
    public long startMs;
    public long endMs;
    public String text;
}
