/*
 * Hosts the WebView that runs the web app and feeds EventBus traffic into it. onViewCreated reads
 * the app version, and initWebView enables JavaScript, the Android interface, DOM storage and
 * cookies before loading a redirect-on-version URL. While resumed, the fragment loads URLs from
 * navigation events and turns each JourneyWebEvent into a call to the page's journeyWeb(action,
 * data) function. Back presses walk WebView history first. Each resume also reports MainActivity's
 * sent flags to the page and clears them.
 */
package fenvinor.journey.fenvinor.com.journey_v2;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import fenvinor.journey.fenvinor.com.journey_v2.events.BackButtonPressedEvent;
import fenvinor.journey.fenvinor.com.journey_v2.events.DeepLinkWebEvent;
import fenvinor.journey.fenvinor.com.journey_v2.events.JourneyWebContactsImportEvent;
import fenvinor.journey.fenvinor.com.journey_v2.events.JourneyWebEvent;
import fenvinor.journey.fenvinor.com.journey_v2.events.URLInFrameEvent;
import fenvinor.journey.fenvinor.com.journey_v2.extensions.JourneyWebViewClient;
import fenvinor.journey.fenvinor.com.journey_v2.interfaces.WebAppInterface;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class StartFragment extends Fragment {
    /**
     * Assigned in initWebView during onViewCreated, which comes before onResume registers the
     * EventBus handlers that use it.
     */
    private WebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_start, container, false);
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {

        // Get the current version to deliver to the server so that we can
        // take advantage of the redirect-on-version feature
        String version = "0";
        try {
            PackageInfo pInfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }

        initWebView(version);
    }

    public void onResume() {
        EventBus.getDefault().register(this);
        // Registration must come first. Events posted on the main thread to MAIN subscribers run
        // at once, so the sent reports only reach onJourneyWebEvent if this fragment is already
        // registered.
        parseIntentAction();
        super.onResume();
    }

    public void onPause() {
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    /**
     * Handles updating the WebApp with the results back into the webview
     */
    private void parseIntentAction() {
        // The cast assumes the host activity is MainActivity. Any other host throws
        // ClassCastException.
        MainActivity mainActivity = (MainActivity) getContext();

        if (mainActivity.SENT_TEXT) {
            EventBus.getDefault().post(new JourneyWebEvent("text-message-sent", null));
            // Clearing the flag right after posting means each return from a composer is reported
            // only once.
            mainActivity.SENT_TEXT = false;
        }

        if (mainActivity.SENT_EMAIL) {
            EventBus.getDefault().post(new JourneyWebEvent("email-message-sent", null));
            mainActivity.SENT_EMAIL = false;
        }
    }

    /**
     * Sets up the Web View Navigation Listeners, JSInterface, Local Storage, and the Location Client
     */
    private void initWebView(String version) {
        WebView web = getView().findViewById(R.id.webview_login);

        web.setBackgroundColor(Color.TRANSPARENT);

        web.setWebViewClient(new JourneyWebViewClient(getContext()));

        // Pages loaded in this WebView can reach the WebAppInterface methods through the
        // JavaScript name Android.
        web.addJavascriptInterface(new WebAppInterface(getContext()), "Android");

        WebSettings webSettings = web.getSettings();
        webSettings.setJavaScriptEnabled(true);

        webSettings.setGeolocationEnabled(true);

        webSettings.setSupportMultipleWindows(true);

        webSettings.setDomStorageEnabled(true);

        // A hardware layer is used on KitKat and later, and a software layer below it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            web.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            web.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        webView = web;

        // setAcceptThirdPartyCookies exists only from Lollipop on, so older devices keep the
        // default cookie policy.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptThirdPartyCookies(web, true);
        }

        // For version 1.2 the URL is the web path, then /redirect-on-version/, the app id, the
        // organization id and /1.2, each joined by a slash.
        String initUrl = getString(R.string.journey_web_path) + "/redirect-on-version/" + getString(R.string.app_id) + "/" + getString(R.string.organization_id) + "/" + version;

        navigateWebViewTo(initUrl);
    }

    /**
     * Sets the location of the web view
     */
    public void navigateWebViewTo(String location) {
        webView.loadUrl(location);
    }

    // WebView Events
    // -------------------------------------------------------------------------------------------
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeepLinkWebEvent(DeepLinkWebEvent deepLinkWebEvent) {
        webView.loadUrl(deepLinkWebEvent.location);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onURLInFrameEvent(URLInFrameEvent urlInFrameEvent) {
        navigateWebViewTo(urlInFrameEvent.url);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onJourneyWebEvent(JourneyWebEvent journeyWebEvent) {
        // For example, action contacts-import with data [{"a":1}] produces
        // journeyWeb("contacts-import", "[{\"a\":1}]");. The data therefore arrives as a string
        // and is not parsed into an object.
        String script = "journeyWeb(" + toJsString(journeyWebEvent.action) + ", " + toJsString(journeyWebEvent.data) + ");";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript(script, null);
        } else {
            // Before KitKat the script is sent as a javascript: URL, which gets URL-decoded. Every
            // % is escaped as %25 so characters like a literal 50% survive.
            webView.loadUrl("javascript:" + script.replace("%", "%25"));
        }
    }

    /**
     * JSONObject.quote escapes quotes, backslashes and control characters. U+2028 and U+2029 are
     * also escaped because older JavaScript treats them as line breaks inside string literals.
     */
    private static String toJsString(String value) {
        return JSONObject.quote(value)
                .replace("\u2028", "\\u2028")
                .replace("\u2029", "\\u2029");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onJourneyWebContactsImportEvent(JourneyWebContactsImportEvent journeyWebContactsImportEvent) {
        // Send back
        EventBus.getDefault().post(new JourneyWebEvent("contacts-import", journeyWebContactsImportEvent.jsonContacts));
    }

    /**
     * Triggers when Back is pressed on the device
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBackButtonPressedEvent(BackButtonPressedEvent backButtonPressedEvent) {
        // In-page history is used first. Only when the WebView has no history left does the
        // activity's default back behavior run.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            getActivity().onBackPressed();
        }
    }
}
