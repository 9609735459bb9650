/*
 * Click listener that toggles the soft keyboard through the app-wide context.
 */
package ui.login;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import info.obberex.earaids.EarAidApp;

public final class ShowKeyboardClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) EarAidApp.appContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Acts only when some view is the input target; the toggle hides a shown keyboard or shows
        // a hidden one.
        if (inputMethodManager.isActive()) {
            inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
