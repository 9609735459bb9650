/*
 * Runs the purchase page: the user picks one of three products and a payment channel (WeChat or
 * Alipay), then pay asks the server for an order on a worker thread and hands it to the matching
 * SDK. Product selection keeps priceText, productId and AidsState.instance.stage in step, while
 * the icon and radio listeners keep payType in step. Worker threads never touch the UI; they post
 * coded messages to androidAlipayHandler, which shows the outcome and calls AidsState.handleStage.
 * A WeChat payment is completed asynchronously by the "wxPaySuccess" broadcast, which
 * PaySuccessReceiver turns into finish(), so the receiver must stay registered from onCreate until
 * onDestroy.
 */
package info.obberex.earaids.ui.singleview;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.aids.AidsState;
import app.aids.ServerApi;
import app.store.BaseInfo;
import app.voice2.VoiceCodec;
import ui.login.CustomDialog;
import util.pay.alipay.result.model.AliPayResult;
import util.text.format.helper.TextBuilder;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import info.obberex.earaids.EarAidApp;
import info.obberex.earaids.MainActivity;
import info.obberex.earaids.R;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PayActivity extends AppCompatActivity
{
    public TextView priceText;
    public ImageView wechatIcon;
    /**
     * Selected channel: 0 for WeChat, 1 for Alipay; pay sends any other value to the "other
     * payment" message.
     */
    public int payType;
    public ImageView alipayIcon;
    public RadioGroup payTypeGroup;
    public RadioButton wechatRadio;
    public RadioButton alipayRadio;
    public IWXAPI wxApi;
    public PaySuccessReceiver receiver;
    /**
     * Product code sent to the server as pid; the default 10 matches pay_product_1, which onCreate
     * checks initially.
     */
    public int productId = 10;

    /**
     * 收到微信支付成功广播后关闭页面
     */
    public class PaySuccessReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Only the action registered in onCreate is acted on; any other intent is ignored and
            // the page stays open.
            if("wxPaySuccess".equals(intent.getAction()))
            {
                self.finish();
            }
        }
    }

    /**
     * Lets the anonymous listeners, runnables and handler refer to the activity without writing
     * PayActivity.this.
     */
    public PayActivity self = this;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Set before the views exist so a tap on pay always has a defined channel, even if no icon
        // or radio was touched.
        payType = 0;  //这里的0表示微信（默认），1表示支付宝

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);

        this.setTitle(getText(R.string.title_payment).toString());

        priceText = findViewById(R.id.pay_price);
        // Thresholds are in hundredths, so dividing by 100. gives the displayed amount, e.g.
        // threshold1 = 1990 shows "￥19.90".
        priceText.setText(TextBuilder.of("￥").append(String.format("%.2f", AidsState.instance.threshold1/100.)).toString());

        payTypeGroup = findViewById(R.id.pay_product_group);

        RadioButton p1 = PayActivity.this.findViewById(R.id.pay_product_1);
        // Checked before the listener is attached, so no callback fires here; that is why stage is
        // synced explicitly at the end of onCreate.
        p1.setChecked(true);
        RadioButton p3 = PayActivity.this.findViewById(R.id.pay_product_3);
        payTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                //切换产品时更新显示的价格和产品编号
                switch(group.getCheckedRadioButtonId())
                {
                    // Button ids map to codes out of order: product 1 is 10, product 2 is 12,
                    // product 3 is 11, and stage always receives the same code as productId.
                    case R.id.pay_product_2:
                        priceText.setText(TextBuilder.of("￥").append(String.format("%.2f", AidsState.instance.threshold2/100.)).toString());
                        productId = 12;
                        AidsState.instance.stage = 12;
                        break;
                    case R.id.pay_product_1:
                        priceText.setText(TextBuilder.of("￥").append(String.format("%.2f", AidsState.instance.threshold1/100.)).toString());
                        productId = 10;
                        AidsState.instance.stage = 10;
                        break;
                    case R.id.pay_product_3:
                        priceText.setText(TextBuilder.of("￥").append(String.format("%.2f", AidsState.instance.threshold3/100.)).toString());
                        productId = 11;
                        AidsState.instance.stage = 11;
                        break;
                }
            }
        });

        wechatIcon = PayActivity.this.findViewById(R.id.pay_wechat_image);
        // Icons and radios share one rule: set payType and check exactly one radio by hand, so
        // both controls always show the same channel.
        wechatIcon.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                payType = 0;

                // wechatRadio is assigned further down, but this only runs on a click after
                // onCreate has finished, so the field is set by then.
                wechatRadio.setChecked(true);
                alipayRadio.setChecked(false);
            }
        });

        alipayIcon = PayActivity.this.findViewById(R.id.pay_alipay_image);
        alipayIcon.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                payType = 1;

                wechatRadio.setChecked(false);
                alipayRadio.setChecked(true);
            }
        });

        wechatRadio = PayActivity.this.findViewById(R.id.pay_wechat_img_radio);
        wechatRadio.setChecked(true);
        wechatRadio.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                payType = 0;

                wechatRadio.setChecked(true);
                alipayRadio.setChecked(false);
            }
        });


        alipayRadio = PayActivity.this.findViewById(R.id.pay_alipay_img_radio);
        alipayRadio.setChecked(false);
        alipayRadio.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                payType = 1;

                wechatRadio.setChecked(false);
                alipayRadio.setChecked(true);
            }
        });

        wxApi = WXAPIFactory.createWXAPI(self, null);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");

        receiver = new PaySuccessReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("wxPaySuccess");
        // Not exported, so only broadcasts from within this app can close the page; the
        // registration is undone in onDestroy.
        ContextCompat.registerReceiver(this, receiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        //同步当前选择的产品
        AidsState.instance.stage = productId;
    }

    @Override
    public void onDestroy()
    {
        // Guards against onDestroy running when onCreate never reached the registration.
        if(receiver != null)
        {
            unregisterReceiver(receiver);
        }
        super.onDestroy();
    }

    @SuppressLint("HandlerLeak")
    public Handler androidAlipayHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Code 1 carries the raw Alipay result map; the loop picks out "resultStatus" and
                // only "9000" counts as paid, e.g. "6004" reaches here but shows payment_fail,
                // calls handleStage(true) and keeps the page open.
                case 1:
                    Map<String, String> result = (Map<String, String>) msg.obj;
                    String resultInfo = null;

                    if(result != null)
                    {
                        for (String key : result.keySet())
                        {
                            if (TextUtils.equals(key, "resultStatus"))
                            {
                                resultInfo = result.get(key);
                            }
                            else if (TextUtils.equals(key, "result"))
                            {
                                String success = result.get(key);
                            }
                            else if (TextUtils.equals(key, "memo"))
                            {
                                String error = result.get(key);
                            }
                        }
                    }
                    String resultStatus = resultInfo;

                    if (TextUtils.equals(resultStatus, "9000"))
                    {
                        // Alipay success finishes the page directly; WeChat success instead
                        // arrives via PaySuccessReceiver.
                        MainActivity.showMessage(PayActivity.this.getResources().getString(R.string.payment_ok), self, 0, 205);
                        AidsState.handleStage(false);
                        self.finish();
                    }
                    else
                    {
                        //resultStatus 非9000
                        MainActivity.showMessage(PayActivity.this.getResources().getString(R.string.payment_fail), self, 0, 205);
                        AidsState.handleStage(true);
                    }
                    break;

                // Codes posted by pay: -12 means WeChat refused the request, -11 means no usable
                // WeChat order, -2 means a rejected Alipay status, -1 means no Alipay order; each
                // calls handleStage(true) and then shows its own message.
                case -12:
                    AidsState.handleStage(true);
                    MainActivity.showMessage(PayActivity.this.getResources().getString(R.string.wechat_payment_not_available), self, 0, 205);
                    break;

                case -11:
                    AidsState.handleStage(true);
                    MainActivity.showMessage(PayActivity.this.getResources().getString(R.string.server_no_order), self, 0, 205);
                    break;

                case -2:
                    AidsState.handleStage(true);
                    MainActivity.showMessage(PayActivity.this.getResources().getString(R.string.payment_fail), self, 0, 205);
                    break;

                case -1:
                    AidsState.handleStage(true);
                    MainActivity.showMessage(PayActivity.this.getResources().getString(R.string.service_busy), self, 0, 205);
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Static, so the debounce window is shared by every instance of this page, not reset when the
     * page is recreated.
     */
    public static long lastPayTime = 0L;

    public void pay(View view)
    {
        // Drops taps within 750 ms of the previous one, e.g. taps at 1000 and 1500 ms: the second
        // is ignored (500 < 750), while one at 1800 ms proceeds. The time is recorded before the
        // login check, so rejected taps also restart the window.
        if(lastPayTime > 0L)
        {
            if(System.currentTimeMillis() - lastPayTime < 750L)
            {
                return;
            }
        }
        lastPayTime = System.currentTimeMillis();

        if(EarAidApp.isLoggedIn() == false)
        {
            MainActivity.showMessage(getResources().getString(R.string.times_login_invalid), self, 0, 205);
            return;
        }

        // Loaded on the UI thread and captured as final, so both runnables build their command
        // from the same snapshot.
        final BaseInfo timeInfo = BaseInfo.loadFromDatabase();
        //根据选择的支付方式，向服务端获取订单，再调起对应的支付
        {
            switch(payType)
            {
                case 0:
                {
                    Runnable payRunnable = new Runnable() {
                        //这里注意要放在子线程
                        @Override
                        public void run() {

                            // Network work happens off the UI thread; the result arrives in
                            // kh.payload when sendRequest returns 0.
                            VoiceCodec kh = new VoiceCodec(4);
                            // productId is read when the thread builds the command, so it carries
                            // the product selected at that moment.
                            String cmd = "wxgetorder:sincTimeLocal="+timeInfo.sinceTimeLocal+",sincTimeServer="+timeInfo.sinceTimeServer+",pid="+productId;
                            int rt = ServerApi.sendRequest(cmd, kh);
                            if(rt == 0)
                            {
                                String orderStr = (String) kh.payload;
                                //submit order
                                try
                                {
                                    JSONObject resultOJ = new JSONObject(orderStr);

                                    // Every field is read with getString, so a missing key throws
                                    // JSONException and is reported as -11, the same as a failed
                                    // request.
                                    PayReq request = new PayReq();
                                    request.appId = resultOJ.getString("appid");
                                    request.partnerId = resultOJ.getString("partnerid");
                                    request.prepayId= resultOJ.getString("prepayid");
                                    request.nonceStr= resultOJ.getString("noncestr");
                                    request.timeStamp= resultOJ.getString("timestamp");
                                    request.packageValue = resultOJ.getString("package");
                                    request.sign= resultOJ.getString("sign");

                                    // A true return only means the request was handed to WeChat;
                                    // the final outcome comes later through the "wxPaySuccess"
                                    // broadcast.
                                    boolean submitState = wxApi.sendReq(request);
                                    if(!submitState)
                                    {
                                        Message msg = new Message();
                                        msg.what = -12;
                                        msg.obj = cmd;
                                        androidAlipayHandler.sendMessage(msg);
                                    }
                                }
                                catch (JSONException e)
                                {
                                    Message msg = new Message();
                                    msg.what = -11;
                                    msg.obj = cmd;
                                    androidAlipayHandler.sendMessage(msg);
                                }
                            }
                            else
                            {
                                Message msg = new Message();
                                msg.what = -11;
                                msg.obj = cmd;
                                androidAlipayHandler.sendMessage(msg);
                            }
                        }
                    };

                    Thread payThread = new Thread(payRunnable);
                    payThread.start();
                }
                    break;
                case 1:
                {
                    Runnable payRunnable = new Runnable() {
                        //这里注意要放在子线程
                        @Override
                        public void run() {

                            VoiceCodec kh = new VoiceCodec(4);
                            // Same request shape as the WeChat branch but with the "getorder"
                            // command; the payload is the order string passed unchanged to payV2.
                            String cmd = "getorder:sincTimeLocal="+timeInfo.sinceTimeLocal+",sincTimeServer="+timeInfo.sinceTimeServer+",pid="+productId;
                            int rt = ServerApi.sendRequest(cmd, kh);
                            if(rt == 0)
                            {
                                String order = (String) kh.payload;

                                PayTask alipay = new PayTask(self);
                                // payV2 blocks until the Alipay flow ends, which is why this runs
                                // in its own thread rather than on the UI thread.
                                Map<String, String> aliResult = alipay.payV2(order, true);

                                AliPayResult p = new AliPayResult(aliResult);
                                p.toString();
                                String resultStatus = p.resultStatus;
                                // These four statuses forward the whole map as code 1 so the
                                // handler decides; any other status is reported as -2 without the
                                // map.
                                if((TextUtils.equals(resultStatus, "9000"))
                                        || (TextUtils.equals(resultStatus, "8000"))
                                        || (TextUtils.equals(resultStatus, "5000"))
                                        || (TextUtils.equals(resultStatus, "6004"))
                                )
                                {
                                    Message msg = new Message();
                                    msg.what = 1;
                                    msg.obj = aliResult;
                                    androidAlipayHandler.sendMessage(msg);
                                }
                                else
                                {
                                    Message msg = new Message();
                                    msg.what = -2;
                                    msg.obj = cmd;
                                    androidAlipayHandler.sendMessage(msg);
                                }
                            }
                            else
                            {
                                Message msg = new Message();
                                msg.what = -1;
                                msg.obj = cmd;
                                androidAlipayHandler.sendMessage(msg);
                            }
                        }
                    };

                    Thread payThread = new Thread(payRunnable);
                    payThread.start();
                }
                    break;
                default:
                {

                    MainActivity.showMessage(getResources().getString(R.string.other_payment), this, 0, 205);
                }
            }
        }
    }

    public void ask(View view)
    {
        // When the contact dialog is enabled it replaces the WeChat customer-service flow
        // entirely, whether or not the user is logged in.
        if(EarAidApp.useContactDialog())
        {
            View collapsejeView = getLayoutInflater().inflate(R.layout.dialog_contact, null);
            Dialog jedialog = new CustomDialog(this, collapsejeView, R.style.info_Theme_dialog);
            jedialog.setCancelable(true);
            //显示
            jedialog.show();
            return;
        }

        if (EarAidApp.isLoggedIn()) {
            IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");

            // Returns silently, with no message, when the installed WeChat reports a support level
            // below this minimum.
            if(api.getWXAppSupportAPI() < 671090490){
                return;
            }
            WXOpenCustomerServiceChat.Req req = new WXOpenCustomerServiceChat.Req();
            String url = getText(R.string.wx_kf_url).toString();
            String corpId = getText(R.string.wx_corp_id).toString();

            String kfinfo = "-";
            SharedPreferences settings = EarAidApp.appContext.getSharedPreferences("exbigs", 0);
            kfinfo = settings.getString("kfinfo", "-");
            // A stored value with the ":::" separator overrides the string resources, e.g.
            // "a:::b:::c" gives corpId "b" and url "c"; the default "-" keeps the resource values.
            if(kfinfo.contains(":::"))
            {
                String[] parts = kfinfo.split(":::");
                url = parts[2];
                corpId = parts[1];
            }

            req.url = url;
            req.corpId = corpId;
            api.sendReq(req);
        } else {
            // Uses the application context rather than this activity, unlike the other showMessage
            // calls in this page.
            MainActivity.showMessage(getResources().getString(R.string.times_login_invalid), EarAidApp.appContext, 0, 205);
        }
    }
}
