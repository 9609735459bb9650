/*
 * Handles the input dialog's negative button by passing a null input and false to the callback, if
 * one was given.
 */
package ui.login;

import android.content.DialogInterface;

public final class ConfirmClickListener implements android.content.DialogInterface.OnClickListener {
    public final DialogHelper.InputCallback callback;
    public ConfirmClickListener(DialogHelper.InputCallback callback) {
        this.callback = callback;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (callback != null) {
            callback.onInput(null, false);
        }
    }
}
