package info.obberex.earaids.ui.ce;

import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps navigation inside the WebView and replaces failed loads with the bundled error page.
 */
public class TestWebViewClient extends WebViewClient {

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // Called for subresource errors as well as the main page; only a failed page swaps in
        // networkerr.html, so a failing image or script leaves the page in place.
        if (request.isForMainFrame()) {
            view.loadUrl("file:///android_asset/web/networkerr.html");
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Loading the link here and returning true keeps it out of external browsers.
        view.loadUrl(url);
        return true;
    }

}
