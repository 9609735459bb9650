/*
 * Runs the login request on a worker thread. On success it saves the phone number, clears the
 * login-needed flag and shows a success toast, then asks the server for SP info unless a stored
 * SpInfo matches the server sync time.
 */
package ui.login;

import info.obberex.earaids.MainActivity;
import info.obberex.earaids.R;

import app.aids.AidsState;
import app.aids.ServerApi;

import app.store.BaseInfo;
import app.store.SpInfo;

import java.util.LinkedList;

public final class SpInfoTask implements Runnable {
    public final String requestParams;
    public final String phone;
    public final LoginFragmentPresenter listener;
    public SpInfoTask(LoginFragmentPresenter listener, String requestParams, String phone) {
        this.listener = listener;
        this.requestParams = requestParams;
        this.phone = phone;
    }
    @Override
    public void run() {
        try {
            // Cleared before the request so that readers of tmpCode see null until something sets
            // it again.
            AidsState.instance.tmpCode = null;
            int result = ServerApi.sendRequest(requestParams, null);
            if (result != 0) {
                // The toast is shown on the main thread, so this thread ends here.
                String info = listener.fragment.context.getResources().getString(R.string.code_error);
                listener.fragment.context.runOnUiThread(() -> MainActivity.showToast(listener.fragment.context, info));
                return;
            }
            BaseInfo si = BaseInfo.loadFromDatabase();
            si.phoneNum = phone;
            si.update();
            listener.fragment.loadingDialog.dismiss();
            AidsState.instance.setNeedLogin(false);
            String info = listener.fragment.context.getResources().getString(R.string.login_success);
            listener.fragment.context.runOnUiThread(() -> MainActivity.showToast(listener.fragment.context, info));
            boolean fetch = true;
            LinkedList<SpInfo> spList = SpInfo.loadAll();
            SpInfo sp = null;
            // Stops at the first entry whose sts equals sinceTimeServer; otherwise sp ends as the
            // last entry and its bsId is sent, or -1 for an empty list. Example: entries sts
            // 5/bsId 3 and sts 7/bsId 9 with a server time of 8 send bsid=9.
            if (spList.size() > 0) {
                for (SpInfo s: spList) {
                    s.toString();
                    if (s.sts == si.sinceTimeServer) {
                        fetch = false;
                        break;
                    }
                    sp = s;
                }
            }
            if (fetch) {
                StringBuilder bs = new StringBuilder();
                bs.append("getspinfo:sincTimeLocal=".concat(String.valueOf(si.sinceTimeLocal)));
                bs.append(",sincTimeServer=".concat(String.valueOf(si.sinceTimeServer)));
                bs.append(",bsid=".concat(String.valueOf(sp == null ? -1 : sp.bsId)));
                String s = bs.toString();
                result = ServerApi.sendRequest(s, null);
            }
            return;
        } catch (Exception e) {
            // Any exception ends the task without a toast; the message is read and dropped.
            e.getMessage();
        }
    }
}
