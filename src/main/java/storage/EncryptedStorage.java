/*
 * Stores text files under the app's private data directory, and the constructor makes sure a
 * .cesium folder exists there. A StorageDir names a folder either by an explicit File or by a name
 * under a parent chain that getDir resolves lazily. writeText encodes the text with AudioData
 * before writing it, and readText expects a 12-byte nonce followed by ciphertext and decrypts it
 * with Crypto using the key from KeyProvider. Both methods create the folder if needed and report
 * no errors to the caller.
 */
package storage;

import android.content.Context;

import crypto.AudioData;
import crypto.Crypto;

import keys.KeyProvider;

import app.io.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

public final class EncryptedStorage {
    public final Context context;
    public StorageDir rootDir;
    public EncryptedStorage(Context context) {
        this.context = context;
        new File(new File(context.getApplicationInfo().dataDir), ".cesium").mkdirs();
    }

    public final class StorageDir {
        public File dir;
        public final String name;
        public StorageDir parent;
        public boolean ready = false;

        /*
         * Storage directory under a parent; the path is resolved on first use
         */
        public StorageDir(String name, StorageDir parent) {
            this.ready = false;
            this.name = name;
            this.parent = parent;
        }

        public StorageDir(File file) {
            this.ready = true;
            this.dir = file;
            this.name = this.dir.getName();
        }
        /**
         * 返回目录，首次调用时解析并缓存路径。
         *
         * @return 目录
         */
        public final File getDir() {
            if (this.dir != null) {
                return this.dir;
            }

            // A folder with no parent sits directly under the data directory; otherwise the parent
            // is resolved first, recursively. Example: name b with parent a (no parent) gives
            // dataDir/a/b, which is cached for later calls.
            if (this.parent == null) {
                this.dir = new File(EncryptedStorage.this.context.getApplicationInfo().dataDir, this.name);
            } else {
                this.dir = new File(this.parent.getDir(), this.name);
            }
            return this.dir;
        }
        /**
         * 在目录中写入文本
         *
         * @param name 写入文本的文件名
         * @param text 要写入的文本
         */
        public final void writeText(String name, String text) {
            File directory = this.getDir();
            directory.mkdirs();
            File file = new File(directory, name);

            FileOutputStream out = null;
            // Any exception here is caught and dropped, so the caller gets no sign of failure; the
            // finally block still closes the stream.
            try {
                out = new FileOutputStream(file);
                // 加密并写入输出流
                AudioData cs = new AudioData(0);
                byte[] data = text.getBytes();
                byte[] mData = cs.encode(data);
                out.write(mData);
            } catch (Exception e) {
            } finally {
                FileUtils.closeQuietly(out);
            }
        }
        /**
         * 从目录读取文本
         *
         * @param name 要读取的文本的名称
         * @return 读取的文本
         */
        public final String readText(String name) {
            File directory = this.getDir();
            directory.mkdirs();
            File file = new File(directory, name);

            FileInputStream in = null;
            ByteArrayOutputStream out = null;
            try {
                out = new ByteArrayOutputStream();
                in = new FileInputStream(file);
                // Reads in 8192-byte chunks until read returns -1 at end of file, so the whole
                // file is held in memory.
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                }
                byte[] result = out.toByteArray();
                Object state = Crypto.instance;
                // 前 12 字节为 nonce，其余为密文
                ByteBuffer input = ByteBuffer.wrap(result);
                // Fewer than 12 bytes cannot hold the nonce; the exception thrown here ends in the
                // empty-string result.
                if (input.remaining() < 12) {
                    throw new GeneralSecurityException("data too short");
                }
                byte[] nonce = new byte[12];
                input.get(nonce);
                // The output buffer is sized to the ciphertext length: a 40-byte file gives a
                // 12-byte nonce and a 28-byte buffer.
                ByteBuffer output = ByteBuffer.allocate(input.remaining());
                Crypto.decrypt(nonce, KeyProvider.getKey(), output, input);
                byte[] mResult = output.array();
                return new String(mResult, StandardCharsets.UTF_8);
            } catch (Exception e) {
                // A missing file, short data or failed decryption all yield an empty string
                // instead of an exception.
                return "";
            } finally {
                FileUtils.closeQuietly(in);
                FileUtils.closeQuietly(out);
            }
        }
    }
}
