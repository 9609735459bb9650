/*
 * Handles the login button: it checks the agreement box, then the phone number and a six-digit
 * code, and starts a SpInfoTask on a new thread with the login request.
 */
package ui.login;

import android.view.View;

import util.DateFormats;

import info.obberex.earaids.EarAidApp;
import info.obberex.earaids.MainActivity;
import info.obberex.earaids.R;

import app.store.BaseInfo;

public final class LoginClickListener implements View.OnClickListener {
    public final LoginFragment fragment;
    public LoginClickListener(LoginFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public final void onClick(View v) {
        if (fragment.presenter != null) {
            // Add click count
            LoginFragmentPresenter pc = (LoginFragmentPresenter) fragment.presenter;
            // Counted before the checks so that each tap alternates the warning colour below.
            pc.fragment.clickCount++;

            // Check agree
            BaseInfo si = BaseInfo.loadFromDatabase();
            // The agreement must be ticked only within 24 hours (86,400,000 ms) of sinceTimeLocal;
            // after that this check is skipped.
            if ((System.currentTimeMillis() - si.sinceTimeLocal < 24 * 60 * 60 * 1000L) && !pc.fragment.agreeCheck.isChecked()) {
                // Odd counts paint the prompt red and even counts blue, so repeated taps make it
                // flash.
                if (pc.fragment.clickCount % 2 == 1)
                    pc.fragment.agreeCheck.setTextColor(pc.fragment.context.getResources().getColor(R.color.bikeRed, pc.fragment.context.getResources().newTheme()));
                else
                    pc.fragment.agreeCheck.setTextColor(pc.fragment.context.getResources().getColor(R.color.aidsBlue, pc.fragment.context.getResources().newTheme()));
                pc.fragment.agreeCheck.setText(R.string.please_check_agree);
                return;
            }

            // Check phone & code
            String phone = pc.fragment.phoneInput.getText().toString();
            String code = pc.fragment.codeInput.getText().toString();
            // Anything but exactly six digits, such as 12345 or 12a456, counts as no code.
            if (code != null && !code.matches("\\d{6}"))
                code = null;
            if (DateFormats.isValidPhoneNum(phone) && code != null) {
                if (EarAidApp.isNetworkReady()) {
                    String request = "Login:phoneNum=" + phone + ",code=" + code + ",sincTimeLocal=" + si.sinceTimeLocal + ",sincTimeServer=" + si.sinceTimeServer;
                    new Thread(new SpInfoTask(pc, request, phone)).start();
                } else
                    MainActivity.showToast(pc.fragment.context, pc.fragment.context.getResources().getString(R.string.net_error));
            } else {
                // A bad phone and a bad code both move focus to the code field and show the same
                // code_error toast.
                pc.fragment.codeInput.requestFocus();
                MainActivity.showToast(pc.fragment.context, pc.fragment.context.getResources().getString(R.string.code_error));
            }
        }
    }
}
