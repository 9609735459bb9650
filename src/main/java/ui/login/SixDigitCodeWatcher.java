/*
 * Watches a code field and toggles the soft keyboard when typing brings the text to six
 * characters, but not when the whole code is inserted at once.
 */
package ui.login;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.inputmethod.InputMethodManager;

import info.obberex.earaids.EarAidApp;

public final class SixDigitCodeWatcher implements TextWatcher {
    public boolean wholeCodeReplaced = false;
    @Override
    public final void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
        // Example: an empty field set to 123456 gives start 0, count 0, after 6, and a full field
        // replaced by six new characters gives count 6; both set the flag.
        if (start == 0 && (count == 6 || count == 0) && after == 6) {
            wholeCodeReplaced = true;
        } else {
            wholeCodeReplaced = false;
        }
    }
    @Override
    public final void onTextChanged(CharSequence sequence, int start, int before, int count) {
    }
    @Override
    public final void afterTextChanged(Editable editable) {
        if (editable != null && editable.toString().trim().length() == 6) {
            InputMethodManager inputMethodManager = (InputMethodManager) EarAidApp.appContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager.isActive() && !wholeCodeReplaced) {
                inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }
}
