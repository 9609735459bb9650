// Stand-in for the WeChat OpenSDK's BaseResp: WeChat's answer to a request, handed to the app's
// IWXAPIEventHandler by IWXAPI.handleIntent.
package com.tencent.mm.opensdk.modelbase;

public class BaseResp {
    public static final class ErrCode {
        public static final int ERR_OK = 0;
        public static final int ERR_USER_CANCEL = -2;

        private ErrCode() {
        }
    }

    /**
     * The SDK's BaseResp also holds errStr and transaction.
     */
    public int errCode;
}
