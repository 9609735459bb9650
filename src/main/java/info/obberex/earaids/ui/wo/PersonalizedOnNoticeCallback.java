/*
 * Implements the confirm callback with an empty body, so neither answer triggers anything here.
 */
package info.obberex.earaids.ui.wo;

import ui.login.DialogHelper;

/**
 * Ignores the answer; the "available" dialog only informs.
 */
public final class PersonalizedOnNoticeCallback
   implements DialogHelper.ConfirmCallback {

   @Override
   public void onConfirm(boolean confirmed) {
   }
}
