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
}
