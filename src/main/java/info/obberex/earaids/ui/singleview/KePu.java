/*
 * Shows a web page in a WebView, taking the address from the url intent extra and falling back to
 * the home_jiuzhunaka string when the extra is missing, empty or only whitespace.
 * KePuWebViewClient keeps navigation inside the view.
 */
package info.obberex.earaids.ui.singleview;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import info.obberex.earaids.R;

public class KePu extends AppCompatActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ke_pu);

        WebView wv = findViewById(R.id.ke_pu_wv);
        String strUrl = getIntent().getStringExtra("url");
        // Calling trim() makes an extra such as "   " count as empty.
        if (strUrl == null || strUrl.trim().length() == 0) {
            strUrl = getResources().getString(R.string.home_jiuzhunaka);
        }
        wv.loadUrl(strUrl);
        WebSettings webSet = wv.getSettings();
        // 如果访问的页面中要与Javascript交互，则webview必须设置支持Javascript
        webSet.setJavaScriptEnabled(true);
        webSet.setDatabaseEnabled(true);
        webSet.setDomStorageEnabled(true);
        webSet.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSet.setSupportZoom(true);
        //设置出现缩放工具
        webSet.setBuiltInZoomControls(true);
        wv.setWebViewClient(new KePuWebViewClient());
    }
}
