package info.obberex.earaids.ui.singleview;

import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps every navigation inside the WebView and swaps in a bundled error page when the page fails
 * to load.
 */
public final class MyCstmWebViewClient extends WebViewClient {
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        return true;
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request,
                                WebResourceError error) {
        // This callback also fires for failing sub-resources, so only a failing main page is
        // replaced; a broken image or favicon leaves the loaded page.
        String url = "file:///android_asset/web/networkerr.html";
        if (request.isForMainFrame()) {
            view.loadUrl(url);
        }
    }
}
