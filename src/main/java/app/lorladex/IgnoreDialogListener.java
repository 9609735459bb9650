/*
 * Confirmation callback that takes no action on either button.
 */
package app.lorladex;

import ui.login.DialogHelper;

public final class IgnoreDialogListener implements DialogHelper.ConfirmCallback {
  @Override
  public void onConfirm(boolean confirm) {
  }
}
