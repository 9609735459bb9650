/*
 * Shows the result of the location authorisation request. A tap submits an AuthTask carrying this
 * activity to the background executor. The answer returns as a Message to handler, which runs on
 * the main looper and writes it into statusText. baseInfo is loaded once, when the screen is
 * created.
 */
package info.obberex.earaids.ui.xun;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import util.BackgroundExecutor;

import app.chat.AuthTask;
import app.store.BaseInfo;

import info.obberex.earaids.R;

/**
 * Location service screen: its button asks the backend for this account's location authorisation
 * (AuthTask) and the screen shows the answer.
 */
public class FzdActivity extends AppCompatActivity {
    public BaseInfo baseInfo;
    public TextView statusText;
    @SuppressLint("HandlerLeak")
    public final FzdHandler handler = new FzdHandler();

    public class FzdHandler extends Handler {
        public FzdHandler() {
            // Bound to the main looper, so handleMessage may touch the TextView whichever thread
            // sends the message.
            super(Looper.getMainLooper());
        }

        /**
         * What 0 carries the backend's answer; any other what is the request's error code.
         */
        @Override
        public final void handleMessage(@NonNull Message msg) {
            if (msg.what == 0) {
                statusText.setText((String) msg.obj);
            } else {
                // The error code is formatted into fzd_auth_failed; for example, what 5 shows that
                // string with 5 as its argument.
                statusText.setText(getString(R.string.fzd_auth_failed, msg.what));
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fzd);
        setTitle(getText(R.string.fzd_title).toString());
        statusText = findViewById(R.id.fzd_status);
        baseInfo = BaseInfo.loadFromDatabase();
        // Each tap submits a new AuthTask; the request runs off the main thread.
        findViewById(R.id.fzd_auth).setOnClickListener(v -> BackgroundExecutor.executor.execute(new AuthTask(this)));
    }
}
