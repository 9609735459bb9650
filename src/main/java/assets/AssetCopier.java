/*
 * Copies a flat assets folder into a disk directory one file at a time. Files already present are
 * skipped, and a failed copy removes its partial file, so a later call tries it again.
 */
package assets;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Copies an assets folder to a directory on disk, as TtsEngine needs its model files. */
public final class AssetCopier {
    private AssetCopier() {
    }

    /**
     * Copies each file directly under assetDir to destDir. A file already there is kept, so the
     * models are copied once; a file that can't be copied is left out.
     */
    public static void copyAssets(Context context, String assetDir, String destDir) {
        AssetManager assets = context.getAssets();
        File dir = new File(destDir);
        // The result of mkdirs is not checked. If the directory can't be made, each
        // FileOutputStream fails and that file is skipped.
        dir.mkdirs();
        String[] names;
        try {
            // If listing fails, the method returns before copying anything.
            names = assets.list(assetDir);
        } catch (IOException e) {
            e.getMessage();
            return;
        }
        for (String name : names) {
            File file = new File(dir, name);
            // Only existence is checked, so a changed asset never replaces a file that is already
            // there.
            if (file.exists()) {
                continue;
            }
            try (InputStream in = assets.open(assetDir + "/" + name);
                 OutputStream out = new FileOutputStream(file)) {
                // The file is streamed in 4 KB chunks, so a large model is never held whole in
                // memory.
                byte[] buffer = new byte[4096];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
            } catch (IOException e) {
                // Removing the partial file lets the exists check retry it on a later call.
                file.delete();
            }
        }
    }
}
