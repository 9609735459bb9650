/*
 * Wraps one temporary file in a given directory together with an open output stream; closing it
 * releases the stream and deletes the file.
 */
package tempfile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import server.HttpServer;

public final class TempFile implements TempResource {

    public final File file;

    public final FileOutputStream stream;

    public TempFile(File tempdir) throws IOException {
        this.file = File.createTempFile("NanoHTTPD-", "", tempdir);
        this.stream = new FileOutputStream(this.file);
    }

    @Override
    public final void close() throws Exception {
        // The stream is closed before deletion so the file is no longer held open. A failed delete
        // throws an exception naming the file's path.
        HttpServer.safeClose(this.stream);
        File file = this.file;
        if (!file.delete()) {
            throw new Exception("could not delete temporary file: " + file.getAbsolutePath());
        }
    }

    public final String getPath() {
        return this.file.getAbsolutePath();
    }
}
