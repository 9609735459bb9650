/*
 * Shows a remote help page in a WebView and offers an options menu that shares a link to that page
 * through the WeChat SDK. The API object is created and registered in onCreate and then used by
 * onOptionsItemSelected. Before sending, that method checks that the com.tencent.mm package is
 * installed and that a network is available, and it shows a toast instead when either check fails.
 */
package info.obberex.earaids.ui.singleview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import info.obberex.earaids.EarAidApp;
import info.obberex.earaids.MainActivity;
import info.obberex.earaids.R;

import image.ImageUtil;

public class HelpActivity extends AppCompatActivity {
    /**
     * Created and registered in onCreate; every share request from onOptionsItemSelected goes
     * through it.
     */
    public IWXAPI wxApi;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        setTitle(getText(R.string.help).toString());

        wxApi = WXAPIFactory.createWXAPI(this, null);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");

        String url = "https://service.example/help.html";
        WebView wv = findViewById(R.id.help_wv);
        wv.loadUrl(url);
        WebSettings webSet = wv.getSettings();
        // 如果访问的页面中要与Javascript交互，则webview必须设置支持Javascript
        webSet.setJavaScriptEnabled(true);
        webSet.setDatabaseEnabled(true);
        webSet.setDomStorageEnabled(true);
        webSet.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSet.setSupportZoom(true);
        //设置出现缩放工具
        webSet.setBuiltInZoomControls(true);
        // HelpWebViewClient keeps link navigation inside this WebView and loads a bundled error
        // page when the main frame fails.
        wv.setWebViewClient(new HelpWebViewClient());
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.activity_help, menu);
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, whether a share was sent, blocked by a check, or the item
        // matched neither menu id.
        super.onOptionsItemSelected(item);

        if (!EarAidApp.isPackageInstalled(this, "com.tencent.mm")) {
            MainActivity.showToast(this,
                    getResources().getString(R.string.tip_no_wechat));
            return true;
        }

        if (!EarAidApp.isNetworkReady()) {
            MainActivity.showToast(this,
                    getResources().getString(R.string.no_network));
            return true;
        }

        // The value -1 marks an item that is neither share option, and the check below then skips
        // sending.
        int scenario = -1;
        switch (item.getItemId()) {
            case R.id.wx_moments:
                scenario = SendMessageToWX.Req.WXSceneTimeline;
                break;
            case R.id.wx_friends:
                scenario = SendMessageToWX.Req.WXSceneSession;
                break;
        }

        if (scenario >= 0) {
            String strUrl = "https://service.example/help.html";
            String strShareTitle = "手机助听免费体验，点此获取";
            String strShareDesc = "智听，听见美（" + EarAidApp.appContext.getString(R.string.app_version_name)+"）";

            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = strUrl;
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = strShareTitle;
            msg.description = strShareDesc;

            // The drawable is decoded and turned by ImageUtil.toThumbData into the thumbnail bytes
            // of the message.
            Bitmap bmpIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_nb_icon_512_512);
            msg.thumbData = ImageUtil.toThumbData(bmpIcon);

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // Appending the current time in milliseconds gives each request its own transaction
            // string.
            req.transaction = "webpage" + System.currentTimeMillis();
            req.message = msg;
            req.scene = scenario;
            wxApi.sendReq(req);
        }

        return true;
    }
}
