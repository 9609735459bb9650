/*
 * Handles the send-code button: after checking the phone number and the network, it starts a
 * CodeCheckTask on a new thread.
 */
package ui.login;

import android.view.View;

import util.DateFormats;

import info.obberex.earaids.EarAidApp;
import info.obberex.earaids.MainActivity;
import info.obberex.earaids.R;

import app.store.BaseInfo;

import util.StringUtils;

public final class SendCodeClickListener implements View.OnClickListener {
    public final LoginFragment fragment;
    public SendCodeClickListener(LoginFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public void onClick(View v) {
        // Does nothing until a presenter is set. The presenter must be a LoginFragmentPresenter.
        if (fragment.presenter != null) {
            // Check phone
            LoginFragmentPresenter pc = (LoginFragmentPresenter) fragment.presenter;
            String phone = pc.fragment.phoneInput.getText().toString();
            if (DateFormats.isValidPhoneNum(phone)) {
                if (EarAidApp.isNetworkReady()) {
                    // Loaded here and handed to the task, which compares its stored phone number
                    // with the one typed.
                    BaseInfo si = BaseInfo.loadFromDatabase();
                    // The request carries the phone number plus the local and server sync times
                    // from the stored record.
                    String request = StringUtils.newBuilder("ReqCheckCode:phoneNum=", phone, ",sincTimeLocal=").append(si.sinceTimeLocal).append(",sincTimeServer=").append(si.sinceTimeServer).toString();
                    new Thread(new CodeCheckTask(pc, request, phone, si)).start();
                } else
                    MainActivity.showToast(pc.fragment.context, pc.fragment.context.getResources().getString(R.string.net_error));
            } else {
                // An invalid phone moves focus back to the phone field before the toast.
                pc.fragment.phoneInput.requestFocus();
                MainActivity.showToast(pc.fragment.context, pc.fragment.context.getResources().getString(R.string.invalid_phone_number));
            }
        }
    }
}
