/*
 * WebView client whose URL override always returns false, so the WebView loads every link itself
 * instead of handing it to another app.
 */
package fenvinor.journey.fenvinor.com.journey_v2.extensions;

import android.content.Context;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class JourneyWebViewClient extends WebViewClient {
    private Context context;

    public JourneyWebViewClient(Context context) {
        this.context = context;
    }

    /**
     * Returning false lets the WebView carry on loading the request in the same view.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return false;
    }


}
