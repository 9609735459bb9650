package api;

/**
 * This uploads logContent on whichever thread runs it. Failures are only printed and never reach
 * the caller.
 */
public final class UploadRunnable implements Runnable {
    public final String logContent;
    public final CrashHandler handler;

    public UploadRunnable(CrashHandler crashHandler, String logContent) {
        this.handler = crashHandler;
        this.logContent = logContent;
    }

    @Override
    // java.lang.Runnable
    public void run() {
        try {
            CrashHandler.uploadLog(this.handler, this.logContent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
