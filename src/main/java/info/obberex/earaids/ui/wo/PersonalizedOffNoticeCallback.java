/*
 * Implements the confirm callback with an empty body, so neither answer triggers anything here.
 */
package info.obberex.earaids.ui.wo;

import ui.login.DialogHelper;

/**
 * Ignores the answer; this dialog only informs.
 */
public final class PersonalizedOffNoticeCallback
        implements DialogHelper.ConfirmCallback {

   @Override
   public void onConfirm(boolean confirmed) {
   }
}
