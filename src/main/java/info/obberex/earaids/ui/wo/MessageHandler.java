/*
 * Handler bound to the looper MoneyBag passes in; it receives the background server reply and
 * writes its fields into MoneyBag's text views. Only messages with what 0 are handled, and msg.obj
 * must be the reply string. Fields 1 to 4 become times, first, second and balance, each with its
 * unit resource appended. For example, the reply "a:5:10:20:30" sets timesText to "5" plus
 * times_unit and balanceText to "30" plus yarn_unit.
 */
package info.obberex.earaids.ui.wo;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import info.obberex.earaids.MainActivity;
import info.obberex.earaids.R;

public final class MessageHandler extends Handler {
    public final MoneyBag moneyBag;

    public MessageHandler(MoneyBag moneyBag, Looper looper) {
        super(looper);
        this.moneyBag = moneyBag;
    }

    @Override
    public void handleMessage(Message msg) {
        MoneyBag me = moneyBag;

        if (msg.what == 0) {
            try {
                // the server reply holds its values separated by ':'
                String[] arr = ((String) msg.obj).split(":");

                // The split array must have at least five entries; a shorter reply throws
                // ArrayIndexOutOfBoundsException into the catch below.
                me.timesText.setText(arr[1] + me.getText(R.string.times_unit).toString());
                me.firstText.setText(arr[2] + me.getText(R.string.yuan).toString());
                me.secondText.setText(arr[3] + me.getText(R.string.yuan).toString());
                me.balanceText.setText(arr[4] + me.getText(R.string.yarn_unit).toString());

                // The reply is handled on the looper only after MoneyBag.onCreate has returned, so
                // rechargeButton is already set. A positive count, such as 5, replaces the payment
                // listener set in onCreate with the tip listener.
                if (Integer.valueOf(arr[1]) > 0) {
                    me.rechargeButton.setOnClickListener(new BalanceTipListener(this));
                }
            } catch (Exception e) {
                e.getMessage();

                // A null obj, a short reply or a non-numeric times field all end here with the
                // net_not_ready toast. Views set before the failing step keep their new text.
                String tip = me.activity.getResources().getString(R.string.net_not_ready);

                MainActivity.showToast(me.activity, tip);
            }
        }
    }
}
