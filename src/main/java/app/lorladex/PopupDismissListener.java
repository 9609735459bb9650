/*
 * Popup dismissal callback that takes no action when the menu closes.
 */
package app.lorladex;

import android.widget.PopupMenu;

public final class PopupDismissListener implements PopupMenu.OnDismissListener {
  @Override
  public void onDismiss(PopupMenu menu) {
  }
}
