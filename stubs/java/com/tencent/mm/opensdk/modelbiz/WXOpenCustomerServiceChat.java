// Stand-in for the WeChat OpenSDK's WXOpenCustomerServiceChat: the request that opens a
// customer-service chat of a WeChat Work account (corpId) at its url.
package com.tencent.mm.opensdk.modelbiz;

import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public final class WXOpenCustomerServiceChat {
    public static final class Req extends BaseReq {
        public String corpId;
        public String url;

        @Override
        public int getType() {
            return 37;
        }

        @Override
        public boolean checkArgs() {
            return corpId != null && !corpId.isEmpty() && url != null && !url.isEmpty();
        }

        @Override
        public void toBundle(Bundle bundle) {
            super.toBundle(bundle);
            bundle.putString("_wxapi_open_customer_service_chat_corpId", corpId);
            bundle.putString("_wxapi_open_customer_service_chat_url", url);
        }
    }
}
