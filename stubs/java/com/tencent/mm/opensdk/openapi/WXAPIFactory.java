// Stand-in for the WeChat OpenSDK's WXAPIFactory (the SDK's own classes fail bytecode verification
// under Robolectric). WeChat is the package com.tencent.mm as the package manager knows it: without
// it registerApp and sendReq answer false and the supported API level is 0; with it a request
// that passes its checks goes to WeChat's entry activity as the extras of the started intent.
package com.tencent.mm.opensdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public final class WXAPIFactory {
    private WXAPIFactory() {
    }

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
            Bundle bundle = new Bundle();
            req.toBundle(bundle);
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
    }
}
