/*
 * Creates temporary files in the JVM's java.io.tmpdir directory and remembers each one, so clear
 * can close and delete them all together.
 */
package tempfile;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.logging.Level;

import server.HttpServer;

public final class TempFileManager implements TempFileSource {

    public final File tmpDir;

    public final ArrayList files;

    public TempFileManager() {
        File file = new File(System.getProperty("java.io.tmpdir"));
        this.tmpDir = file;
        // A missing directory is created here, before any file is made in it.
        if (!file.exists()) {
            file.mkdirs();
        }
        this.files = new ArrayList();
    }

    @Override
    public final TempFile createFile() throws IOException {
        TempFile tempFile = new TempFile(this.tmpDir);
        this.files.add(tempFile);
        return tempFile;
    }

    @Override
    public final void clear() {
        Iterator it = this.files.iterator();
        while (it.hasNext()) {
            TempResource next = (TempResource) it.next();
            // Each failure is logged and skipped so the remaining files are still closed. The list
            // is then emptied, even of files that could not be deleted.
            try {
                next.close();
            } catch (Exception e) {
                HttpServer.LOG.log(Level.WARNING, "could not delete file ", e);
            }
        }
        this.files.clear();
    }
}
