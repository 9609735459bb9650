/*
 * Shows a web page in a WebView. onCreate reads the "title" and "url" extras from the starting
 * intent and loads the URL. It then turns on JavaScript, DOM storage and zoom, and hands page
 * navigation to KePuWebViewClient.
 */
package info.obberex.earaids.ui.singleview;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import info.obberex.earaids.R;

/**
 * Shows the page given in the "url" extra under the title given in the "title" extra.
 */
public class CommonBrowser extends AppCompatActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_browser);
        // Without a title extra the screen keeps its label.
        String title = getIntent().getStringExtra("title");
        if (title != null) {
            setTitle(title);
        }

        WebView wv = findViewById(R.id.browser_wv);
        wv.loadUrl(getIntent().getStringExtra("url"));
        WebSettings webSet = wv.getSettings();
        webSet.setJavaScriptEnabled(true);
        webSet.setDomStorageEnabled(true);
        // Zoom support together with built-in controls lets the user both pinch and use the zoom
        // buttons.
        webSet.setSupportZoom(true);
        webSet.setBuiltInZoomControls(true);
        wv.setWebViewClient(new KePuWebViewClient());
    }
}
