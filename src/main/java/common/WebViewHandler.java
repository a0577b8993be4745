package common;

import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps every page load inside the WebView it was started in, instead of handing links to a
 * browser.
 */
public class WebViewHandler extends WebViewClient {

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // false lets this WebView load the page itself
        return false;
    }
}
