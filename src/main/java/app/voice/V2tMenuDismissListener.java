/*
 * Popup-menu dismiss handler with an empty body, so dismissal changes no state.
 */
package app.voice;

import android.widget.PopupMenu;

/**
 * 弹出菜单关闭监听（空实现）
 */
public final class V2tMenuDismissListener implements PopupMenu.OnDismissListener {
    @Override
    public final void onDismiss(PopupMenu popupMenu) {
    }
}
