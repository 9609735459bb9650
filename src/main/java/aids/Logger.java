package aids;

import android.util.Log;

/** The app's debug log. */
public final class Logger {
    private static final String TAG = "EarAids";

    private Logger() {
    }

    public static void debug(String message, Throwable error) {
        Log.d(TAG, message, error);
    }
}
