/*
 * Confirmation callback that ignores the user's choice entirely.
 */
package app.lorladex;

import ui.login.DialogHelper;

public final class DismissDialogListener implements DialogHelper.ConfirmCallback {
  @Override
  public void onConfirm(boolean confirm) {
  }
}
