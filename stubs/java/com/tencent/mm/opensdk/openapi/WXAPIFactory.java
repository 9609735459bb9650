// Stand-in for the WeChat OpenSDK's WXAPIFactory (the SDK's own classes fail bytecode verification
// under Robolectric). WeChat is the package com.tencent.mm as the package manager knows it: without
// it registerApp and sendReq answer false and the supported API level is 0; with it a request
// that passes its checks goes to WeChat's entry activity as the extras of the started intent.
// A PayReq is paid in WeChat's cashier, which stays open for CASHIER_MILLIS as a user takes time
// to pay: the answer, errCode 0 once the order is paid, else -2 (left without paying), starts the
// app's <package>.wxapi.WXPayEntryActivity, as WeChat does. Only a test marks an order paid (markPaid).
package com.tencent.mm.opensdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;

import java.util.HashSet;
import java.util.Set;

public final class WXAPIFactory {
    static final long CASHIER_MILLIS = 2000;
    private static final Set<String> PAID = new HashSet<>();

    private WXAPIFactory() {
    }

    /** The test's call: the order with this prepayId has been paid in WeChat. */
    public static void markPaid(String prepayId) {
        synchronized (PAID) {
            PAID.add(prepayId);
            PAID.notifyAll();
        }
    }

    /**
     * The SDK's factory also offers a three-argument createWXAPI with a checkSignature flag; this
     * one never checks WeChat's signature.
     */
    public static IWXAPI createWXAPI(Context context, String appId) {
        return new WeChat(context, appId);
    }

    private static final class WeChat implements IWXAPI {
        private final Context context;
        private String appId;

        WeChat(Context context, String appId) {
            this.context = context;
            this.appId = appId;
        }

        /** WeChat's application info, or null when it is not installed. */
        private ApplicationInfo installed() {
            try {
                return context.getPackageManager().getApplicationInfo("com.tencent.mm", PackageManager.GET_META_DATA);
            } catch (PackageManager.NameNotFoundException e) {
                return null;
            }
        }

        @Override
        public boolean registerApp(String appId) {
            if (installed() == null) {
                return false;
            }
            this.appId = appId;
            return true;
        }

        @Override
        public int getWXAppSupportAPI() {
            ApplicationInfo info = installed();
            return info == null || info.metaData == null ? 0 : info.metaData.getInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", 0);
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (installed() == null || req == null || !req.checkArgs()) {
                return false;
            }
            if (req instanceof PayReq) {
                cashier(((PayReq) req).prepayId);
                return true;
            }
            Bundle bundle = new Bundle();
            req.toBundle(bundle);
            // The SDK also sends its own version and a checksum with the request; neither is added
            // here.
            Intent intent = new Intent().setClassName("com.tencent.mm", "com.tencent.mm.plugin.base.stub.WXEntryActivity")
                    .putExtras(bundle)
                    .putExtra("_mmessage_appPackage", context.getPackageName())
                    .putExtra("_wxapi_appid", appId);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            return true;
        }

        private void cashier(String prepayId) {
            new Thread(() -> {
                boolean paid = false;
                long until = System.currentTimeMillis() + CASHIER_MILLIS;
                synchronized (PAID) {
                    while (!(paid = PAID.contains(prepayId)) && System.currentTimeMillis() < until) {
                        try {
                            PAID.wait(Math.max(1, until - System.currentTimeMillis()));
                        } catch (InterruptedException e) {
                            break;
                        }
                    }
                }
                String app = context.getPackageName();
                Intent answer = new Intent().setClassName(app, app + ".wxapi.WXPayEntryActivity")
                        .putExtra("_wxapi_baseresp_errcode", paid ? BaseResp.ErrCode.ERR_OK : BaseResp.ErrCode.ERR_USER_CANCEL);
                if (!(context instanceof Activity)) {
                    answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                new Handler(Looper.getMainLooper()).post(() -> context.startActivity(answer));
            }).start();
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || !intent.hasExtra("_wxapi_baseresp_errcode")) {
                return false;
            }
            // This is always a plain BaseResp, and any intent carrying the errcode extra is taken.
            // The SDK checks the intent's checksum first and builds the response type from the
            // command type, such as a PayResp for a payment.
            BaseResp resp = new BaseResp();
            resp.errCode = intent.getIntExtra("_wxapi_baseresp_errcode", BaseResp.ErrCode.ERR_USER_CANCEL);
            handler.onResp(resp);
            return true;
        }
    }
}
