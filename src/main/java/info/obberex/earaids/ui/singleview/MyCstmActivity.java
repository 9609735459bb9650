/*
 * Opens a customer page in a WebView for the SpInfo record whose sts matches the sinceTimeServer
 * stored in BaseInfo. It falls back to the general help page when there are no records or none of
 * them match. The WebView settings are the same as in the other single-view pages, and
 * MyCstmWebViewClient keeps navigation inside the view.
 */
package info.obberex.earaids.ui.singleview;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import app.store.BaseInfo;
import app.store.SpInfo;

import info.obberex.earaids.R;

import java.util.Iterator;
import java.util.LinkedList;

public class MyCstmActivity extends AppCompatActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_cstm);
        setTitle(getText(R.string.mycstm).toString());

        String url = "https://service.example/help.html";
        WebView wv = findViewById(R.id.mycstm_wv);
        LinkedList<SpInfo> lst = SpInfo.loadAll();
        if (lst.size() > 0) {
            // Unlike in AboutActivity, the first record is only a placeholder here, so without a
            // match the URL stays the help page.
            SpInfo spInfo = lst.get(0);
            BaseInfo bi = BaseInfo.loadFromDatabase();
            boolean found = false;
            Iterator<SpInfo> it = lst.iterator();
            while(it.hasNext()) {
                SpInfo sp = it.next();
                if (sp.sts == bi.sinceTimeServer) {
                    spInfo = sp;
                    found = true;
                    break;
                }
            }

            if (found) {
                // The sts and bsId values are joined with no separator, as in the QR code URL of
                // AboutActivity.
                url = "https://service.example/app/view/jsp/mycustm.jsp?sp=" +
                        spInfo.sts + spInfo.bsId;
            }
        }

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
        wv.setWebViewClient(new MyCstmWebViewClient());
    }
}
