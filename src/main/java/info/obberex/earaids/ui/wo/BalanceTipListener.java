/*
 * Click listener that MessageHandler installs on the recharge button once the server reports a
 * positive remaining-times count. Each click shows the balance_used_first text as a toast,
 * reaching the activity through the handler's moneyBag.
 */
package info.obberex.earaids.ui.wo;

import android.view.View;

import info.obberex.earaids.MainActivity;
import info.obberex.earaids.R;

public final class BalanceTipListener implements View.OnClickListener {
    public final MessageHandler messageHandler;

    public BalanceTipListener(MessageHandler messageHandler) {
        this.messageHandler = messageHandler;
    }

    @Override
    public void onClick(View v) {
        MessageHandler me = messageHandler;
        String tip = me.moneyBag.activity.getResources().getString(R.string.balance_used_first);

        MainActivity.showToast(me.moneyBag.activity, tip);
    }
}
