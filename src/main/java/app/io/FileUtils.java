/*
 * Reads a whole file into a String through FileReader, which uses the platform default charset,
 * and closes Closeables while discarding close errors. readText returns null on any exception, so
 * a missing file and a read failure look the same to callers.
 */
package app.io;

import java.io.CharArrayWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;

/** 文件工具类 */
final public class FileUtils {
    
    /** 读取文件内容，失败时返回 null */
    public static String readText(File file) {
        Reader reader = null;
        try {
            reader = new FileReader(file);
            char[] buf = new char[8192];
            int count;
            CharArrayWriter writer = new CharArrayWriter();
            // Reading stops when read returns -1 at end of stream; only the first count chars of
            // the 8192-char buffer are copied on each pass.
            while ((count = reader.read(buf)) > 0) {
                writer.write(buf, 0, count);
            }
            return writer.toString();

        } catch (Exception e) {
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
    
    /** 安静地关闭资源 */
    final public static void closeQuietly(Closeable closeable) {
        // A null argument is ignored, and only IOException is swallowed, so a runtime exception
        // from close still propagates.
        if (null != closeable) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
