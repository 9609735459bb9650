/*
 * Builds a Handler bound to the main looper whose callback handles only messages with what equal
 * to 0, casting obj to Token and inspecting it while holding the lock object. getInstance hands
 * out one lazily created shared instance.
 */
package app.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

/**
 * 内部回调处理器。
 */
public final class CallbackHandler {
    public CallbackHandler() {
        new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(@NonNull Message message) {
                if (message.what != 0) {
                    // Returning false lets the Handler fall back to its own handleMessage for
                    // every other what value.
                    return false;
                }
                Token token = (Token)message.obj;
                synchronized (lock) {
                    // A missing token fails with a NullPointerException.
                    if (token == null) {
                        token.getClass();
                    }
                }

                return true;
            }
        });
    }
    public static CallbackHandler instance;
    public final Object lock = new Object();

    public static CallbackHandler getInstance() {
        // Creates the instance on the first call; later calls return that same object.
        if (instance == null) {
            instance = new CallbackHandler();
        }
        return instance;
    }

    public static final class Token {
    }
}
