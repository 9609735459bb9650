// Stand-in for the WeChat OpenSDK's IWXAPIEventHandler: what takes WeChat's answers (IWXAPI.handleIntent).
package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {
    /**
     * The SDK's handler also has onReq.
     */
    void onResp(BaseResp resp);
}
