/*
 * Collects a name, delivery address, WeChat id and phone number and submits them in one "getspqr"
 * server request. commit checks the fields in order, stopping at the first bad one with focus and
 * a toast. It then strips separator characters and sends the request on BackgroundExecutor. On
 * success the screen closes and AboutActivity opens; on a server error a no-network toast is shown
 * on the UI thread.
 */
package info.obberex.earaids.ui.singleview;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import util.DateFormats;
import util.BackgroundExecutor;

import app.store.BaseInfo;

import info.obberex.earaids.EarAidApp;
import info.obberex.earaids.MainActivity;
import info.obberex.earaids.R;

import app.aids.ServerApi;

public class QrActivity extends AppCompatActivity {

    public EditText nameInput;
    public EditText addressInput;
    public EditText wechatInput;
    public EditText phoneInput;

    /**
     * Set in onCreate so the background Runnable can reach this activity.
     */
    public QrActivity self;
    private final Handler handler = new Handler();

    //--------------- 点击事件区 ---------------

    public void cancel(View view){
        finish();
    }

    /**
     * Checks run in this order: name, address, WeChat id, separator stripping, phone, network.
     * Only the first failure is reported.
     */
    public void commit(View view){
        String name = nameInput.getText().toString();
        String address = addressInput.getText().toString();
        String wechat =wechatInput.getText().toString();
        String phone = phoneInput.getText().toString();

        if (name == null || name.trim().length() == 0){
            nameInput.requestFocus();

            String big = getResources().getString(R.string.we_depend_you);

            MainActivity.showToast(this, big);

            return;
        }

        if (address == null || address.trim().length() == 0){
            addressInput.requestFocus();

            String big = getResources().getString(R.string.deliver_address_hint);

            MainActivity.showToast(this, big);

            return;
        }

        // The trimmed WeChat id needs at least 6 characters, e.g. "abc12" is rejected.
        if (wechat == null || wechat.trim().length() < 6){
            wechatInput.requestFocus();

            String big = getResources().getString(R.string.wechat_hint_incorrect);

            MainActivity.showToast(this, big);

            return;
        }

        //forbid input control characters, since we send a single line data package
        name = name.trim().replace("=", "");
        name = name.replace(",", "");
        name = name.replace(":", "");

        // For example, "Road 5, Apt:3" becomes "Road 5 Apt3".
        address = address.trim().replace("=", "");
        address = address.replace(",", "");
        address = address.replace(":", "");

        wechat = wechat.trim().replace("=", "");
        wechat = wechat.replace(",", "");
        wechat = wechat.replace(":", "");

        // The phone is not stripped; it is sent only if DateFormats.isValidPhoneNum accepts it.
        if (!DateFormats.isValidPhoneNum(phone)){
            phoneInput.requestFocus();

            String big = getResources().getString(R.string.phone_should_be_correct);
            MainActivity.showToast(this, big);

            return;
        }

        if (!EarAidApp.isNetworkReady()){
            String text = self.getResources().getString(R.string.no_network);
            MainActivity.showToast(self, text);
            return;
        }

        final BaseInfo base = BaseInfo.loadFromDatabase();
        // Since-times come from the stored BaseInfo, and each field follows as a comma-separated
        // key=value pair.
        final String request = "getspqr:sincTimeLocal=" + base.sinceTimeLocal + ",sincTimeServer=" + base.sinceTimeServer
                + ",phone=" + phone + ",spName=" + name.trim() + ",addr=" + address.trim() + ",wx=" + wechat.trim();

        BackgroundExecutor.executor.execute(new Runnable(){
            @Override
            public void run() {
                int error = -1;

                try {
                    // A null codec means only the error code is used; an exception ends the task
                    // with no message to the user.
                    error = ServerApi.sendRequest(request, null);
                } catch (Exception e) {
                    String msg = e.getMessage();
                    return;
                }

                try {
                    if (error == 0) {
                        // Closes this form before AboutActivity is started.
                        cancel(null);

                        Intent intent = new Intent(self, AboutActivity.class);
                        startActivity(intent);
                    } else {

                        //Shown on the main thread, so this pool thread is free again
                        final String message = self.getResources().getString(R.string.no_network);
                        self.runOnUiThread(() -> MainActivity.showToast(self, message));
                    }
                } catch (Exception e){
                    String msg = e.getMessage();
                }
            }
        });

    }

    //--------------- 系统事件区 ---------------

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qr_form);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null){
            actionBar.hide();
        }

        nameInput = findViewById(R.id.qr_name_input);
        addressInput = findViewById(R.id.qr_address_input);
        wechatInput = findViewById(R.id.qr_wechat_input);
        phoneInput = findViewById(R.id.qr_phone_input);
        self = this;
    }

}
