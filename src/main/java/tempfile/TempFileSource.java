/*
 * A source of temporary files that can later be cleared as a group.
 */
package tempfile;

import java.io.IOException;

public interface TempFileSource {
    TempFile createFile() throws IOException;

    void clear();
}
