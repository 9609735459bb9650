/*
 * Dialog key listener that consumes the search key by returning true and leaves every other key to
 * default handling.
 */
package ui.login;

import android.content.DialogInterface;

public final class SearchKeyListener implements android.content.DialogInterface.OnKeyListener {
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, android.view.KeyEvent event) {
        if (keyCode == android.view.KeyEvent.KEYCODE_SEARCH) {
            return true;
        }
        return false;
    }
}
