/*
 * Shows a policy page in a WebView under the privacy-policy title. The URL comes from the "url"
 * extra, or from the privacy_policy string when the extra is missing or only whitespace.
 * KePuWebViewClient handles the page's navigation.
 */
package info.obberex.earaids.ui.singleview;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import info.obberex.earaids.R;

/**
 * Shows the privacy policy or user agreement page given in the "url" extra, or the privacy policy.
 */
public class PrivacyPolicy extends AppCompatActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
        // The title stays the privacy-policy label even when the extra points at another page.
        setTitle(getText(R.string.priv_pol).toString());

        WebView wv = findViewById(R.id.privacy_wv);
        String strUrl = getIntent().getStringExtra("url");
        // The consent dialog starts this screen without an extra.
        if (strUrl == null || strUrl.trim().length() == 0) {
            strUrl = getResources().getString(R.string.privacy_policy);
        }
        wv.loadUrl(strUrl);
        wv.setWebViewClient(new KePuWebViewClient());
    }
}
