/*
 * A TextWatcher whose three callbacks do nothing, for places that need a watcher object but no
 * reaction to edits.
 */
package ui.login;

import android.text.Editable;
import android.text.TextWatcher;

public final class EmptyTextWatcher implements TextWatcher {
    @Override
    public final void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
    }
    @Override
    public final void onTextChanged(CharSequence sequence, int start, int before, int count) {
    }
    @Override
    public final void afterTextChanged(Editable editable) {
    }
}
