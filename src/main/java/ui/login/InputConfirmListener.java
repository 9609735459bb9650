/*
 * Handles the input dialog's positive button by passing the EditText's text and true to the
 * callback.
 */
package ui.login;

import android.content.DialogInterface;
import android.view.View;

public final class InputConfirmListener implements android.content.DialogInterface.OnClickListener {
    public final DialogHelper.InputCallback callback;
    public final View inputView;
    public InputConfirmListener(DialogHelper.InputCallback callback, View inputView) {
        this.callback = callback;
        this.inputView = inputView;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (callback != null) {
            // dialog_input is looked up at click time, so the text is whatever was typed when the
            // button was pressed.
            callback.onInput(((android.widget.EditText)inputView.findViewById(info.obberex.earaids.R.id.dialog_input)).getText().toString(), true);
        }
    }
}
