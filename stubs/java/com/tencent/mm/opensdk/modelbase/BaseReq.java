// Stand-in for the WeChat OpenSDK's BaseReq: a request the app hands to WeChat. It checks its own
// fields and writes them into the Bundle that goes to WeChat.
package com.tencent.mm.opensdk.modelbase;

import android.os.Bundle;

public abstract class BaseReq {
    public String transaction;

    public abstract int getType();

    public abstract boolean checkArgs();

    /**
     * The SDK's BaseReq also writes its openId; this one has none.
     */
    public void toBundle(Bundle bundle) {
        bundle.putInt("_wxapi_command_type", getType());
        bundle.putString("_wxapi_basereq_transaction", transaction);
    }
}
