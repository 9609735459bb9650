/*
 * Receives WeChat's payment result. onCreate hands the starting intent to a new API object, with
 * this activity as the event handler, and then finishes so the screen does not stay open.
 */
package info.obberex.earaids.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import app.aids.AidsState;
import info.obberex.earaids.R;

/**
 * WeChat hands a payment's result to this screen: a paid one grants the product that the pay screen
 * put in AidsState.stage and is told to the pay screens (PayActivity, PayComActivity) by the
 * broadcast wxPaySuccess, and the screen closes either way.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXAPIFactory.createWXAPI(this, getString(R.string.wechat_app_id)).handleIntent(getIntent(), this);
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only ERR_OK counts as paid; a cancelled or failed payment changes nothing and sends no
        // broadcast.
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            AidsState.handleStage(false);
            // setPackage limits the broadcast to receivers in this app.
            sendBroadcast(new Intent("wxPaySuccess").setPackage(getPackageName()));
        }
    }
}
