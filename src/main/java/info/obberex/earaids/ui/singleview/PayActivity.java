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

import aid.core.base.AidState;
import aid.core.base.KeyFetcher;
import aid.core.base.KeyHolder;
import aid.core.base.time.TimeInfo;
import aid.core.base.dialog.InfoDialog;
import util.pay.alipay.result.model.AliPayResult;
import util.text.format.helper.TextBuilder;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import info.obberex.earaids.EarAidApp;
import info.obberex.earaids.MainActivity;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PayActivity extends AppCompatActivity
{
    public TextView priceText;
    public ImageView wechatIcon;
    public int payType;
    public ImageView alipayIcon;
    public RadioGroup payTypeGroup;
    public RadioButton wechatRadio;
    public RadioButton alipayRadio;
    public IWXAPI wxApi;
    public PaySuccessReceiver receiver;
    public int productId = 10;

    /**
     * 收到微信支付成功广播后关闭页面
     */
    public class PaySuccessReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if("wxPaySuccess".equals(intent.getAction()))
            {
                self.finish();
            }
        }
    }

    public PayActivity self = this;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        payType = 0;  //这里的0表示微信（默认），1表示支付宝

        super.onCreate(savedInstanceState);
        setContentView(2131558436);

        this.setTitle(getText(2131886142).toString());

        priceText = findViewById(2131362206);
        priceText.setText(TextBuilder.of("￥").append(String.format("%.2f", AidState.instance.priceP1/100.)).toString());

        payTypeGroup = findViewById(2131361978);

        RadioButton p1 = PayActivity.this.findViewById(2131362220);
        p1.setChecked(true);
        RadioButton p3 = PayActivity.this.findViewById(2131362221);
        payTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                //切换产品时更新显示的价格和产品编号
                switch(group.getCheckedRadioButtonId())
                {
                    case 2131362219:
                        priceText.setText(TextBuilder.of("￥").append(String.format("%.2f", AidState.instance.priceP2/100.)).toString());
                        productId = 12;
                        AidState.instance.productId = 12;
                        break;
                    case 2131362220:
                        priceText.setText(TextBuilder.of("￥").append(String.format("%.2f", AidState.instance.priceP1/100.)).toString());
                        productId = 10;
                        AidState.instance.productId = 10;
                        break;
                    case 2131362221:
                        priceText.setText(TextBuilder.of("￥").append(String.format("%.2f", AidState.instance.priceP3/100.)).toString());
                        productId = 11;
                        AidState.instance.productId = 11;
                        break;
                }
            }
        });

        wechatIcon = PayActivity.this.findViewById(2131362060);
        wechatIcon.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                payType = 0;

                wechatRadio.setChecked(true);
                alipayRadio.setChecked(false);
            }
        });

        alipayIcon = PayActivity.this.findViewById(2131362062);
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

        wechatRadio = PayActivity.this.findViewById(2131362224);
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


        alipayRadio = PayActivity.this.findViewById(2131362226);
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
        ContextCompat.registerReceiver(this, receiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        //同步当前选择的产品
        AidState.instance.productId = productId;
    }

    @Override
    public void onDestroy()
    {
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
                        MainActivity.showMessage(PayActivity.this.getResources().getString(2131886298), self, 0, 205);
                        self.finish();
                    }
                    else
                    {
                        //resultStatus 非9000
                        MainActivity.showMessage(PayActivity.this.getResources().getString(2131886295), self, 0, 205);
                    }
                    AidState.instance.onPayFinished(true);
                    break;

                case -12:
                    AidState.instance.onPayFinished(false);
                    MainActivity.showMessage(PayActivity.this.getResources().getString(2131886439), self, 0, 205);
                    break;

                case -11:
                    AidState.instance.onPayFinished(false);
                    MainActivity.showMessage(PayActivity.this.getResources().getString(2131886438), self, 0, 205);
                    break;

                case -2:
                    AidState.instance.onPayFinished(false);
                    MainActivity.showMessage(PayActivity.this.getResources().getString(2131886295), self, 0, 205);
                    break;

                case -1:
                    AidState.instance.onPayFinished(false);
                    MainActivity.showMessage(PayActivity.this.getResources().getString(2131886445), self, 0, 205);
                    break;

                default:
                    break;
            }
        }
    };

    public static long lastPayTime = 0L;

    public void pay(View view)
    {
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
            MainActivity.showMessage(getResources().getString(2131886274), self, 0, 205);
            return;
        }

        final TimeInfo timeInfo = TimeInfo.current();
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

                            KeyHolder kh = new KeyHolder();
                            String cmd = "wxgetorder:sincTimeLocal="+timeInfo.localSyncTime+",sincTimeServer="+timeInfo.serverSyncTime+",pid="+productId;
                            int rt = KeyFetcher.request(cmd, kh);
                            if(rt == 0)
                            {
                                String orderStr = kh.value;
                                //submit order
                                try
                                {
                                    JSONObject resultOJ = new JSONObject(orderStr);

                                    PayReq request = new PayReq();
                                    request.appId = resultOJ.getString("appid");
                                    request.partnerId = resultOJ.getString("partnerid");
                                    request.prepayId= resultOJ.getString("prepayid");
                                    request.nonceStr= resultOJ.getString("noncestr");
                                    request.timeStamp= resultOJ.getString("timestamp");
                                    request.packageValue = resultOJ.getString("package");
                                    request.sign= resultOJ.getString("sign");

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

                            KeyHolder kh = new KeyHolder();
                            String cmd = "getorder:sincTimeLocal="+timeInfo.localSyncTime+",sincTimeServer="+timeInfo.serverSyncTime+",pid="+productId;
                            int rt = KeyFetcher.request(cmd, kh);
                            if(rt == 0)
                            {
                                String order = kh.value;

                                PayTask alipay = new PayTask(self);
                                Map<String, String> aliResult = alipay.payV2(order, true);

                                AliPayResult p = new AliPayResult(aliResult);
                                p.toString();
                                String resultStatus = p.resultStatus;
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

                    MainActivity.showMessage(getResources().getString(2131886299), this, 0, 205);
                }
            }
        }
    }

    public void ask(View view)
    {
        if(EarAidApp.useContactDialog())
        {
            View collapsejeView = getLayoutInflater().inflate(2131558477, null);
            Dialog jedialog = new InfoDialog(this, collapsejeView, 2131951851);
            jedialog.setCancelable(true);
            //显示
            jedialog.show();
            return;
        }

        if (EarAidApp.isLoggedIn()) {
            IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");

            if(api.getWXAppSupportAPI() < 671090490){
                return;
            }
            WXOpenCustomerServiceChat.Req req = new WXOpenCustomerServiceChat.Req();
            String url = getText(2131886217).toString();
            String corpId = getText(2131886162).toString();

            String kfinfo = "-";
            SharedPreferences settings = EarAidApp.appContext.getSharedPreferences("exbigs", 0);
            kfinfo = settings.getString("kfinfo", "-");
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
            MainActivity.showMessage(getResources().getString(2131886274), EarAidApp.appContext, 0, 205);
        }
    }
}
