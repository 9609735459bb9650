package app.subtitle;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public final class SyncShortList implements audio.AudioDataSource {
    /**
     * Static, so every instance shares one synchronized sample buffer.
     */
    public static final List<Short> values = Collections.synchronizedList(new LinkedList<Short>());
    public  static void add(short value) {
        values.add(value);
    }
    public  SyncShortList() { }

    /** Hands the recognizer up to {@code length} of the oldest samples, taking them out. */
    public int read(short[] buffer, int length) {
        int n = 0;
        while (n < length && !values.isEmpty()) {
            buffer[n++] = values.remove(0);
        }
        return n;
    }
}
