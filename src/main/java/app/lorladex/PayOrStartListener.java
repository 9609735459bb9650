/*
 * Routes a confirmed dialog by the pay switch in AidsState. A value of 0 opens customer service
 * and 1 starts the main activity's background task. Any other value opens PayActivity from the
 * activity's reference context. The confirm flag is not consulted, so either button leads to the
 * same route.
 */
package app.lorladex;

import android.content.Intent;

import app.aids.AidsState;
import info.obberex.earaids.MainActivity;
import info.obberex.earaids.tts.LorlaDexActivity;
import info.obberex.earaids.ui.singleview.PayActivity;

import ui.login.DialogHelper;

public final class PayOrStartListener implements DialogHelper.ConfirmCallback {
  public final LorlaDexActivity activity;

  public PayOrStartListener(LorlaDexActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onConfirm(boolean confirm) {
    AidsState aidsState = AidsState.instance;

    int paySwitch = aidsState.getPaySwitch();
    if (paySwitch == 0) {
      MainActivity.current.openCustomerService(0);
    } else if (aidsState.getPaySwitch() == 1) {
      MainActivity.current.startBackgroundTask();
    } else {
      activity.startActivity(new Intent(activity.activityRef, PayActivity.class));
    }
  }
}
