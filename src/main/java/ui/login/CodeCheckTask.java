/*
 * Runs on a worker thread after a code request: it sends the request, then either polls for a code
 * to put into the code field, triggers login directly, or shows an error toast. The code arrives
 * through AidsState.instance.tmpCode, and all UI work goes through the fragment's handler or
 * runOnUiThread.
 */
package ui.login;

import info.obberex.earaids.MainActivity;
import info.obberex.earaids.R;

import app.aids.AidsState;
import app.aids.ServerApi;

import app.store.BaseInfo;

public final class CodeCheckTask implements Runnable {
    public final LoginFragmentPresenter callback;
    public final String requestParams;
    public final String phone;
    public final BaseInfo session;
    public CodeCheckTask(LoginFragmentPresenter callback, String requestParams, String phone, BaseInfo session) {
        this.callback = callback;
        this.requestParams = requestParams;
        this.phone = phone;
        this.session = session;
    }
    @Override
    public final void run() {
        try {
            // 0 means success, 100 a server-side error, and any other value a network error, each
            // mapped to its own toast.
            int result = ServerApi.sendRequest(requestParams, null);
            if (result == 0) {
                // A one-element array lets the anonymous Runnables write the code even though
                // captured locals must be effectively final.
                final String[] code = new String[1];
                // Same phone as the stored session and no login needed means the code is polled
                // for; a null stored phone never matches and takes the else branch.
                if (phone.equals(session.phoneNum) && !AidsState.instance.needLogin) {
                    // Wait for the response from the server with the code.
                    Runnable copyCode = new Runnable() {
                        @Override
                        public final void run() {
                            code[0] = AidsState.instance.tmpCode;
                            if (code[0] == null) {
                                // Re-posts itself every 100 ms until tmpCode becomes non-null,
                                // with no limit on the number of polls.
                                callback.fragment.handler.postDelayed(this, 100L);
                            } else {
                                callback.fragment.codeInput.setText(code[0]);
                                AidsState.instance.tmpCode = "";
                            }
                        }
                    };
                    callback.fragment.handler.postDelayed(copyCode, 100L);
                } else {
                    code[0] = AidsState.instance.tmpCode;
                    if (code[0] == null) {
                        String info = callback.fragment.context.getResources().getString(R.string.code_send_failure);
                        callback.fragment.context.runOnUiThread(() -> MainActivity.showToast(callback.fragment.context, info));
                        return;
                    }
                    // This eight-zero value skips filling the field: tmpCode is cleared to null
                    // and message 0 goes to loginHandler.
                    if (code[0].equals("00000000")) {
                        AidsState.instance.tmpCode = null;
                        android.os.Message m = new android.os.Message();
                        m.what = 0;
                        callback.fragment.loginHandler.sendMessage(m);
                    } else {
                        Runnable fillCodeAfterDelay = new Runnable() {
                            @Override
                            public final void run() {
                                callback.fragment.codeInput.setText(code[0]);
                                AidsState.instance.tmpCode = "";
                            }
                        };
                        callback.fragment.handler.postDelayed(fillCodeAfterDelay, 100L);
                    }
                }
            } else if (result == 100) {
                String info = callback.fragment.context.getResources().getString(R.string.serve_error);
                callback.fragment.context.runOnUiThread(() -> MainActivity.showToast(callback.fragment.context, info));
            } else {
                String info = callback.fragment.context.getResources().getString(R.string.net_error);
                callback.fragment.context.runOnUiThread(() -> MainActivity.showToast(callback.fragment.context, info));
            }
        } catch (Exception e) {
            // Any exception ends the task without a toast; the message text is fetched and
            // dropped.
            e.getMessage();
        }
    }
}
