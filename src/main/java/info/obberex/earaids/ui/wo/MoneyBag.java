/*
 * Activity that shows the account figures and the entry points for payment and withdrawal.
 * onCreate shows a toast when offline and binds the figure views. It then queues a moneybag
 * request on BackgroundExecutor, carrying the sync times from BaseInfo. A successful reply goes to
 * handler, which fills the views on the looper of the creating thread. The recharge button and the
 * two pay buttons read AidsState's pay switch to choose between a not-ready dialog and a pay
 * screen. The withdraw button picks a toast from the current balance text.
 */
package info.obberex.earaids.ui.wo;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import util.BackgroundExecutor;

import app.store.BaseInfo;

import info.obberex.earaids.EarAidApp;
import info.obberex.earaids.MainActivity;
import info.obberex.earaids.R;
import info.obberex.earaids.ui.singleview.PayActivity;
import info.obberex.earaids.ui.singleview.PayComActivity;

import app.voice2.VoiceCodec;

import app.aids.ServerApi;

import app.aids.AidsState;

import ui.login.DialogHelper;

public class MoneyBag extends AppCompatActivity {
    /**
     * Set to this in onCreate; the anonymous listeners and MessageHandler use it as the Context
     * for toasts, dialogs and intents.
     */
    public MoneyBag activity;
    /**
     * Built during construction with Looper.myLooper(), so replies are posted to the thread that
     * constructs the activity, which is the main thread for activities the system starts.
     */
    public final MessageHandler handler = new MessageHandler(this, Looper.myLooper());

    /**
     * These views are filled by findViewById in onCreate and stay null before it runs.
     */
    public TextView timesText;
    public TextView rechargeButton;
    public TextView payPid21View;
    public TextView payPid22View;
    public TextView withdrawButton;
    public TextView firstText;
    public TextView secondText;
    public TextView balanceText;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_money_bag);
        // Without network the figures cannot be fetched, so the user gets the net_not_ready toast
        // and the activity is finished.
        if (!EarAidApp.isNetworkReady()) {
            MainActivity.showToast(this, getResources().getString(R.string.net_not_ready));
            finish();
        }

        this.setTitle(getText(R.string.my_money).toString());

        activity = this;
        timesText = this.findViewById(R.id.remaining_times);
        firstText = this.findViewById(R.id.first_data);
        secondText = this.findViewById(R.id.second_data);
        balanceText = this.findViewById(R.id.balance);

        // Both sync times are read into the request string when the Runnable is constructed, on
        // this thread and before the task runs.
        final BaseInfo baseInfo = BaseInfo.loadFromDatabase();

        BackgroundExecutor.executor.execute(new Runnable() {
            // For example, sinceTimeLocal 100 and sinceTimeServer 200 give
            // "moneybag:sincTimeLocal=100,sincTimeServer=200".
            final String request = "moneybag:sincTimeLocal=" + baseInfo.sinceTimeLocal + ",sincTimeServer=" + baseInfo.sinceTimeServer;
            // The codec goes to ServerApi.sendRequest; after a zero result its payload field holds
            // the reply string that is forwarded to the handler.
            final VoiceCodec codec = new VoiceCodec(4);

            @Override
            public void run() {
                try {
                    int err = ServerApi.sendRequest(request, codec);

                    // Only a zero result posts a message. Any other code, or an exception, leaves
                    // the views with their layout text and shows the user nothing.
                    if (err == 0) {
                        Message msg = new Message();
                        // MessageHandler acts only on what 0.
                        msg.what = 0;
                        msg.obj = (String) codec.payload;

                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.getMessage();
                }
            }
        });

        // These lookups run after the request is queued, and that is enough because the reply is
        // handled on this looper only after onCreate returns.
        rechargeButton = this.findViewById(R.id.recharge);
        payPid21View = this.findViewById(R.id.pay_21);
        payPid22View = this.findViewById(R.id.pay_22);
        withdrawButton = this.findViewById(R.id.withdraw);

        // The price report is issued on every creation, before any button can be pressed.
        AidsState.reportPrice();

        rechargeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AidsState state = AidsState.instance;

                // Pay switch values 0 and 1 lead to the pay_not_ready dialog; any other value
                // opens PayActivity.
                if (state.getPaySwitch() == 0 || state.getPaySwitch() == 1) {
                    DialogHelper.showOneButtonDialog(activity,
                            R.string.about_system_title,
                            R.string.pay_not_ready,
                            R.string.btn_cancel,
                            new RechargeDialogCallback()
                    );
                } else {
                    Intent intent = new Intent(activity, PayActivity.class);
                    startActivity(intent);
                }
            }
        });

        payPid21View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AidsState state = AidsState.instance;

                // This is the same switch check as for recharge, but success opens PayComActivity
                // with the extra pid 21.
                if (state.getPaySwitch() == 0 || state.getPaySwitch() == 1) {
                    DialogHelper.showOneButtonDialog(activity,
                            R.string.about_system_title,
                            R.string.pay_not_ready,
                            R.string.btn_cancel,
                            new Pay21DialogCallback()
                    );
                } else {
                    Intent intent = new Intent(activity, PayComActivity.class);

                    intent.putExtra("pid", 21);

                    startActivity(intent);
                }
            }
        });

        payPid22View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AidsState state = AidsState.instance;

                // This is the same switch check, sending pid 22 to PayComActivity.
                if (state.getPaySwitch() == 0 || state.getPaySwitch() == 1) {
                    DialogHelper.showOneButtonDialog(activity,
                            R.string.about_system_title,
                            R.string.pay_not_ready,
                            R.string.btn_cancel,
                            new Pay22DialogCallback()
                    );
                } else {
                    Intent intent = new Intent(activity, PayComActivity.class);

                    intent.putExtra("pid", 22);

                    startActivity(intent);
                }
            }
        });

        withdrawButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The toast is chosen from the trimmed balance text, checked in order. The fixed
                // literal gives the no-data tip. Exactly four characters whose first three parse
                // to 200 or more give the max tip, and so does any text longer than four
                // characters. Everything else gives the contact tip.
                if ("0元".equals(balanceText.getText().toString().trim())) {
                    String tip = activity.getResources().getString(R.string.withdraw_without_data_tip);

                    MainActivity.showToast(activity, tip);
                } else if (balanceText.getText().toString().trim().length() == 4
                        && Integer.valueOf(balanceText.getText().toString().trim().substring(0, 3)) >= 200) {
                    // For example, "250x" parses 250, which is at least 200, and lands here;
                    // "150x" falls through to the contact tip.
                    String tip = activity.getResources().getString(R.string.withdraw_max_tip);

                    MainActivity.showToast(activity, tip);
                } else if (balanceText.getText().toString().trim().length() > 4) {
                    // For example, "12345" has five characters and gets the max tip without being
                    // parsed.
                    String tip = activity.getResources().getString(R.string.withdraw_max_tip);

                    MainActivity.showToast(activity, tip);
                } else {
                    String tip = activity.getResources().getString(R.string.contact_us_withdraw);

                    MainActivity.showToast(activity, tip);
                }
            }
        });
    }
}
