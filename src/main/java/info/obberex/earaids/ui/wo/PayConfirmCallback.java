/*
 * Confirm callback of PlayPayClickListener's not_enough_fonts dialog. A false flag does nothing. A
 * true flag repeats MoneyBag's pay-switch check: values 0 and 1 show the pay_not_ready dialog and
 * stop. Otherwise it opens PayComActivity with pid 21, using the ShowVoiceRec held by the
 * listener.
 */
package info.obberex.earaids.ui.wo;

import android.content.Intent;

import ui.login.DialogHelper;

import info.obberex.earaids.R;
import info.obberex.earaids.ui.singleview.PayComActivity;

import app.aids.AidsState;

public final class PayConfirmCallback implements DialogHelper.ConfirmCallback {
    public final PlayPayClickListener clickListener;

    public PayConfirmCallback(PlayPayClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onConfirm(boolean useThird) {
        PlayPayClickListener me = clickListener;

        if (useThird) {
            AidsState state = AidsState.instance;

            if (state.getPaySwitch() == 0 || state.getPaySwitch() == 1) {
                DialogHelper.showOneButtonDialog(me.activity.activity,
                        R.string.about_system_title,
                        R.string.pay_not_ready,
                        R.string.btn_cancel,
                        new PayDialogCallback()
                );

                return;
            }

            // me.activity.activity is the ShowVoiceRec that its own onCreate assigned, so the
            // intent gets that activity as its Context.
            Intent intent = new Intent(me.activity.activity, PayComActivity.class);

            intent.putExtra("pid", 21);

            me.activity.startActivity(intent);
        }
    }
}
