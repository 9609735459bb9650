package info.obberex.earaids.ui.singleview;

import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps every navigation inside the WebView and swaps in a bundled error page when a load fails.
 */
public final class HelpWebViewClient extends WebViewClient {
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        return true;
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request,
                                WebResourceError error) {
        // This callback also fires for failing sub-resources, so one broken resource replaces the
        // whole page.
        String url = "file:///android_asset/web/networkerr.html";
        view.loadUrl(url);
    }
}
