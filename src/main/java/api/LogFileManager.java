package api;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;

public final class LogFileManager {

    /**
     * One process-wide instance holds the application context, so no passed-in Activity is
     * retained.
     */
    public static LogFileManager instance;
    public final Context context;
    public final SimpleDateFormat dateFormat;

    public LogFileManager(Context context) {
        this.dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        this.context = context.getApplicationContext();
    }

    /**
     * This deletes every file under file; directories themselves are never deleted.
     */
    public static void deleteRecursively(File file) {
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            for (int i = 0; i < files.length; i++) {
                deleteRecursively(files[i]);
            }
        } else if (file.exists()) {
            file.delete();
        }

    }

    public static synchronized LogFileManager getInstance(Context context) {
        LogFileManager manager;
        synchronized (LogFileManager.class) {
            // A null context returns null without creating the instance.
            if (context == null) {
                return null;
            } else if (instance == null) {
                instance = new LogFileManager(context);
            }

            manager = instance;
        }

        return manager;
    }

    /**
     * This returns <external root>/Android/data/<package>/Log/. The directory is not created here.
     */
    public final File getLogDir() {
        int defaultValue = LogConfig.DEFAULT_VALUE;
        String path = "/Android/data/" + this.context.getPackageName() + "/";
        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + path + "Log/");
        file.getPath();
        return file;
    }
}
