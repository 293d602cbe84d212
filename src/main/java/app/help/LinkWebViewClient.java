/*
 * A WebView client that logs each URL the page navigates to and lets the WebView load it as usual.
 */
package app.help;

import android.annotation.TargetApi;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class LinkWebViewClient extends WebViewClient {

    /**
     * Returning false tells the WebView to handle the navigation itself; only a log entry is
     * added.
     */
    private boolean logUri(Uri uri) {
        Log.i("CustomWebViewClient", "Uri =" + uri);

        return false;
    }

    /**
     * The string form of the callback, which WebView calls on API levels below N.
     */
    @SuppressWarnings("deprecation")
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return logUri(Uri.parse(url));
    }

    /**
     * The request form, used from API level N on; it reports the same Uri through logUri.
     */
    @TargetApi(Build.VERSION_CODES.N)
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return logUri(request.getUrl());
    }

}
