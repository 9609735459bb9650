/*
 * Sells one of three ear-aid tiers, picked by the "pid" extra, through WeChat Pay or Alipay.
 * onCreate fixes the tier's three product codes and starts loadPrices, which fetches the prices on
 * a worker thread. It also wires the controls that set selectedIndex (which price and product
 * code) and payMethod (which channel). pay asks the server for an order on a worker thread and
 * hands it to the chosen payment SDK. Outcomes come back as Messages to handler, which toasts and
 * reports to AidsState.handleStage on the UI thread. A WeChat success arrives instead as the
 * "wxPaySuccess" broadcast, which PayReceiver turns into finish.
 */
package info.obberex.earaids.ui.singleview;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import app.store.BaseInfo;

import info.obberex.earaids.EarAidApp;
import info.obberex.earaids.MainActivity;
import info.obberex.earaids.R;

import java.util.Map;

import org.json.JSONException;

import app.aids.AidsState;
import app.aids.ServerApi;
import app.voice2.VoiceCodec;

// PayComActivity是alipay和wechat pay的结合体
public class PayComActivity extends AppCompatActivity {

    // views in R.layout.pay_com
    public TextView titleView;
    /**
     * Shows the selected price in hundredths as a full-width yuan sign plus two decimals, e.g.
     * 1980 becomes "￥19.80".
     */
    public TextView priceView;
    public TextView hintView;
    /**
     * The image-side radio buttons; their click listeners keep them mutually exclusive by hand
     * because they also set payMethod.
     */
    public RadioButton wechatRadio;
    public RadioButton alipayRadio;
    public IWXAPI wxApi;

    /**
     * 0 sends a WeChat order and 1 an Alipay order; any other value only shows the other_payment
     * toast. Only the image radios and images change it, not the radio group.
     */
    public int payMethod = 0;

    /**
     * Overwritten in onCreate from the "pid" extra, and sent as-is in the price request; values
     * other than 21, 22 and 23 close the screen.
     */
    public int productId = 21; //default 21 (low ear aids)

    /**
     * Lets the anonymous Handler, Runnables and PayReceiver reach this activity.
     */
    public final PayComActivity activityRef = this;

    public PayReceiver payReceiver;

    // Params 0 low, 1 middle, 2 high
    public final int[] prices = {1980, 3900, 7900};
    /**
     * Codes sent as "pid" in order requests, indexed by selectedIndex; onCreate rewrites them per
     * tier, e.g. tier 22 gives 221, 222, 223.
     */
    public final int[] productCodes = {211, 212, 213};
    public int selectedIndex = 0;

    public static final int initialCode = 0;
    /**
     * Static, so the 3-second tap guard in pay also spans a newly created instance of this
     * activity.
     */
    public static long lastPayTime = 0;

    @SuppressLint("HandlerLeak")
    public final Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -12: {
                    String error = getResources().getString(R.string.wechat_payment_not_available);
                    MainActivity.showToastAtOffset(activityRef, error, 205);
                    AidsState.handleStage(true);
                    break;
                }
                case -11: {
                    String error = getResources().getString(R.string.server_no_order);
                    MainActivity.showToastAtOffset(activityRef, error, 205);
                    AidsState.handleStage(true);
                    break;
                }
                //--------------- Ali pay result ---------------
                case -2: {
                    String error = getResources().getString(R.string.payment_fail);
                    MainActivity.showToastAtOffset(activityRef, error, 205);
                    AidsState.handleStage(true);
                    break;
                }
                case -1: {
                    String error = getResources().getString(R.string.service_busy);
                    MainActivity.showToastAtOffset(activityRef, error, 205);
                    AidsState.handleStage(true);
                    break;
                }
                case 1: {
                    @SuppressWarnings("unchecked")
                    Map<String, String> result = (Map<String, String>) msg.obj;
                    // Scanning the keys gives the same value as looking up "resultStatus"
                    // directly, and leaves null when the map or key is missing.
                    String resultStatus = null;
                    if (result != null) {
                        for (String key : result.keySet()) {
                            if (TextUtils.equals(key, "resultStatus")) {
                                resultStatus = result.get(key);
                            }
                        }
                    }
                    // 判断resultStatus 为9000表示支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        String ok = getResources().getString(R.string.payment_ok);
                        MainActivity.showToastAtOffset(activityRef, ok, 205);
                        AidsState.handleStage(false);
                        activityRef.finish();
                    } else {
                        String error = getResources().getString(R.string.payment_fail);
                        MainActivity.showToastAtOffset(activityRef, error, 205);
                        AidsState.handleStage(true);
                    }
                    break;
                }
                //--------------- Other ---------------
                case 99:
                    // Only prices[0] or prices[1] is shown here, chosen by whether pay_alipay is
                    // checked; e.g. a reply "1980-3900-7900" with pay_alipay checked shows
                    // "￥39.00".
                    priceView.setText("\uffe5" + String.format("%.2f", prices[0] / 100.0));
                    if (((RadioButton)findViewById(R.id.pay_alipay)).isChecked())
                        priceView.setText("\uffe5" + String.format("%.2f", prices[1] / 100.0));
                    break;
                case 100:
                    // A failed price request posts 100, so loadPrices is called again and keeps
                    // repeating until the server answers with error 0.
                    loadPrices();
                    break;
            }
        }

    };

    /**
     * Sends "getecirp" with the stored since-times and the tier productId. The reply is
     * hyphen-separated integers written into prices in order, e.g. "1980-3900-7900" gives {1980,
     * 3900, 7900}. A null payload leaves the current prices in place.
     */
    public final void loadPrices(){

        // finish only asks for the activity to close; the request thread below is still started.
        if (!EarAidApp.isNetworkReady()){
            String text = getResources().getString(R.string.no_network);
            MainActivity.showToast(EarAidApp.appContext, text);
            finish();
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                BaseInfo base = BaseInfo.loadFromDatabase();
                long sinceLocal = base.sinceTimeLocal;
                long sinceRemote = base.sinceTimeServer;
                String text = "getecirp:sincTimeLocal=" + sinceLocal + ",sincTimeServer=" + sinceRemote
                        + ",pid=" + productId;

                VoiceCodec codec = new VoiceCodec(4);
                int error = ServerApi.sendRequest(text, codec);

                if (error == 0) {

                    // ServerApi.sendRequest leaves the server's reply in codec.payload, read here
                    // as a String.
                    String text1 = (String) codec.payload;
                    if (text1 != null) {
                        String[] textArray = text1.split("-");

                        for (int i = 0; i < textArray.length; i++) {
                            int value = Integer.valueOf(textArray[i]);
                            prices[i] = value;
                        }
                    }

                    // The worker thread cannot touch views, so the display refresh is posted to
                    // handler as code 99.
                    Message msg = new Message();
                    msg.what = 99;
                    handler.sendMessage(msg);

                } else {

                    Message msg = new Message();
                    msg.what = 100;
                    handler.sendMessage(msg);
                }
            }
        }).start();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_com);

        setTitle(getText(R.string.title_payment).toString());

        hintView = findViewById(R.id.pay_hint_text);
        hintView.setText("");

        // A missing extra selects tier 23, not the field's initial 21.
        productId = getIntent().getIntExtra("pid", 23);

        titleView = findViewById(R.id.pay_title);
        final RadioButton wechatRadioBtn = findViewById(R.id.pay_wechat);
        final RadioButton alipayRadioBtn = findViewById(R.id.pay_alipay);
        final RadioButton sppayRadionBtn = findViewById(R.id.pay_sppay);
        priceView = findViewById(R.id.pay_price);

        // Tiers 21 and 22 preselect the WeChat radio and keep selectedIndex 0.
        if (productId == 21){
            titleView.setText(getText(R.string.low_ear_aids).toString());
            productCodes[0] = 211;
            productCodes[1] = 212;
            productCodes[2] = 213;

            wechatRadioBtn.setChecked(true);

        }else if (productId == 22){
            titleView.setText(getText(R.string.middle_ear_aids).toString());
            productCodes[0] = 221;
            productCodes[1] = 222;
            productCodes[2] = 223;

            wechatRadioBtn.setChecked(true);

        }else if (productId == 23){
            titleView.setText(getText(R.string.high_ear_aids).toString());
            productCodes[0] = 231;
            productCodes[1] = 232;
            productCodes[2] = 233;

            alipayRadioBtn.setChecked(true);

            wechatRadioBtn.setText(R.string.wechat_pay_fallback);
            alipayRadioBtn.setText(R.string.hk_pay);
            sppayRadionBtn.setText(R.string.radio_pay);
            hintView.setText(R.string.alipay_hint);

            selectedIndex = 1;
            priceView.setText("\uffe5" + String.format("%.2f", 39.0));

        }else{
            // Any other pid closes the screen, though the rest of onCreate still runs.
            finish();
        }

        loadPrices();

        RadioGroup radioGroup = findViewById(R.id.pay_radio_group);
        // The group choice sets both the displayed price and the product code used by pay, e.g.
        // pay_sppay gives index 2, prices[2] 7900 shown as "￥79.00", and pid productCodes[2].
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (group.getCheckedRadioButtonId()) {
                    case R.id.pay_wechat:
                        selectedIndex = 0;
                        priceView.setText("\uffe5" + String.format("%.2f", prices[0] / 100.0));
                        break;
                    case R.id.pay_alipay:
                        selectedIndex = 1;
                        priceView.setText("\uffe5" + String.format("%.2f", prices[1] / 100.0));
                        break;
                    case R.id.pay_sppay:
                        selectedIndex = 2;
                        priceView.setText("\uffe5" + String.format("%.2f", prices[2] / 100.0));
                    default:
                        break;
                }

            }
        });

        ImageView wecImage = findViewById(R.id.pay_wechat_image);
        wecImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                payMethod = 0;
                wechatRadio.setChecked(true);
                alipayRadio.setChecked(false);
            }
        });

        ImageView aliImage = findViewById(R.id.pay_alipay_image);
        aliImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                payMethod = 1;
                wechatRadio.setChecked(false);
                alipayRadio.setChecked(true);
            }
        });

        wechatRadio = findViewById(R.id.pay_wechat_img_radio);
        wechatRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                payMethod = 0;
                wechatRadio.setChecked(true);
                alipayRadio.setChecked(false);
            }
        });
        alipayRadio = findViewById(R.id.pay_alipay_img_radio);
        alipayRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                payMethod = 1;
                wechatRadio.setChecked(false);
                alipayRadio.setChecked(true);
            }
        });

        // Matches the initial payMethod 0.
        wechatRadio.setChecked(true);

        // registerApp must come before wxApi.sendReq in pay.
        wxApi = WXAPIFactory.createWXAPI(activityRef, null);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
        payReceiver = new PayReceiver();

        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the activity.
        IntentFilter filter = new IntentFilter();
        filter.addAction("wxPaySuccess");
        this.registerReceiver(payReceiver, filter);

        // Records the tier in AidsState so that the later handleStage calls report on this
        // purchase.
        AidsState.instance.stage = productId;
    }

    @Override
    public final void onDestroy() {
        if (payReceiver != null) {
            this.unregisterReceiver(payReceiver);
        }

        super.onDestroy();
    }

    /**
     * The guard drops taps within 3000 ms of the last accepted one, e.g. a tap 1500 ms later
     * returns, one 3000 ms later proceeds. lastPayTime is set before the network check, so a
     * failed attempt also starts the window.
     */
    public void pay(View view) {

        if (lastPayTime > 0) {
            if (System.currentTimeMillis() - lastPayTime < 3000) {
                return;
            }
        }
        lastPayTime = System.currentTimeMillis();

        if (!EarAidApp.isNetworkReady()){
            String text = getResources().getString(R.string.no_network);
            MainActivity.showToastAtOffset(activityRef, text, 205);
            finish();
            return;
        }

        // Loaded on the UI thread and captured as final by whichever payment Runnable runs.
        final BaseInfo base = BaseInfo.loadFromDatabase();

        if (payMethod == 0) {

            final Runnable wechatPayTask = new Runnable(){
                @Override
                public void run() {

                    VoiceCodec codec = new VoiceCodec(4);

                    long sinceLocal = base.sinceTimeLocal;
                    long sinceRemote = base.sinceTimeServer;

                    // The product code comes from the current radio-group index, e.g. tier 22 at
                    // index 1 sends pid=222.
                    final String text = "wxgetorder:sincTimeLocal=" + sinceLocal + ",sincTimeServer=" + sinceRemote
                            + ",pid=" + productCodes[selectedIndex];

                    int error = ServerApi.sendRequest(text, codec);

                    if (error == 0) {

                        String text1 = (String) codec.payload;

                            try {

                                // The reply must be a JSON object with all seven keys below; a
                                // missing key or non-JSON text throws JSONException and posts -11.
                                org.json.JSONObject json = new org.json.JSONObject(text1);

                                PayReq req = new PayReq();
                                req.appId = json.getString("appid");
                                req.partnerId = json.getString("partnerid");
                                req.prepayId = json.getString("prepayid");
                                req.nonceStr = json.getString("noncestr");
                                req.timeStamp = json.getString("timestamp");
                                req.packageValue = json.getString("package");
                                req.sign = json.getString("sign");

                                // true only means the request reached WeChat; the payment result
                                // arrives later as the "wxPaySuccess" broadcast, not through
                                // handler.
                                boolean success = wxApi.sendReq(req);
                                if (!success){
                                    Message msg = new Message();
                                    msg.what = -12;
                                    msg.obj = text;
                                    handler.sendMessage(msg);
                                }

                            } catch (JSONException e) {

                                Message msg = new Message();
                                msg.what = -11;
                                msg.obj = text;
                                handler.sendMessage(msg);

                            }

                    } else {

                            // A server error on the WeChat path reuses -11, the same toast as an
                            // unusable order.
                            Message msg = new Message();
                            msg.what = -11;
                            msg.obj = text;
                            handler.sendMessage(msg);

                    }

                }
            };

            new Thread(wechatPayTask).start();

        } else if (payMethod == 1) {

            final Runnable alipayTask = new Runnable() {
                @Override
                public void run() {

                    VoiceCodec codec = new VoiceCodec(4);

                    long sinceLocal = base.sinceTimeLocal;
                    long sinceRemote = base.sinceTimeServer;

                    // Same since-times and pid as the WeChat request, but with the "getorder"
                    // command.
                    final String text = "getorder:sincTimeLocal=" + sinceLocal + ",sincTimeServer=" + sinceRemote
                            + ",pid=" + productCodes[selectedIndex];

                    int error = ServerApi.sendRequest(text, codec);

                    if (error == 0) {

                        String text1 = (String) codec.payload;

                        // The payload is passed unchanged to Alipay as the order string; payV2
                        // blocks until the user finishes, hence the worker thread.
                        PayTask payTask = new PayTask(activityRef);
                        // 传入服务端返回的订单字符串
                        Map<String, String> resultMap = payTask.payV2(text1, true);

                        String resultStatus = null;
                        if (resultMap != null) {
                            for (String key : resultMap.keySet()) {
                                if (TextUtils.equals(key, "resultStatus")) {
                                    resultStatus = resultMap.get(key);
                                }
                            }
                        }

                        Message msg = new Message();
                        // These four statuses go to case 1 with the whole map, which treats only
                        // 9000 as paid. For example, 8000 reaches case 1 and still shows
                        // payment_fail. Any other status posts -2.
                        if (TextUtils.equals(resultStatus, "9000") || TextUtils.equals(resultStatus, "8000")
                                || TextUtils.equals(resultStatus, "5000") || TextUtils.equals(resultStatus, "6004")) {
                            msg.what = 1;
                            msg.obj = resultMap;
                        } else {
                            msg.what = -2;
                            msg.obj = text;
                        }
                        handler.sendMessage(msg);

                    } else {
                        Message msg = new Message();
                        // The Alipay order request failed at the server, shown as service_busy.
                        msg.what = -1;
                        msg.obj = text;
                        handler.sendMessage(msg);
                    }

                }
            };

            Thread payThread = new Thread(alipayTask);
            payThread.start();
        } else {
            // Other payment method
            String hint = getResources().getString(R.string.other_payment);
            MainActivity.showToastAtOffset(this, hint, 205);
        }

    }

    //--------------- 支付结果处理区-----------------

    /**
     * 支付结果处理
     */
    public final class PayReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only this action finishes the activity; registration in onCreate also filters on it.
            if ("wxPaySuccess".equals(intent.getAction())) {
                activityRef.finish();
            }
        }
    }

}
