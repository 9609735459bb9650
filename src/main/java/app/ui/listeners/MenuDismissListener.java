/*
 * Popup menu dismiss listener whose onDismiss does nothing, so closing the menu has no side
 * effects.
 */
package app.ui.listeners;

import android.widget.PopupMenu;

public final class MenuDismissListener implements PopupMenu.OnDismissListener {

    public MenuDismissListener() {
    }

    @Override
    public void onDismiss(PopupMenu menu) {
        // No-op
    }
}
