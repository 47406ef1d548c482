package fenvinor.journey.fenvinor.com.journey_v2;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start on these machines, where Robolectric stands in for the device. It does the host's
 * part and no more: it starts MainActivity with its permissions granted as a user would, starts the
 * Firebase Instance ID service as Firebase does when it issues a token, then sends each line of the
 * file that the property "messages" names through the "Android" interface on the WebView, as the page
 * would, and prints what the app did in reply. A line "back" presses the device's back key.
 *
 *     mvn -B -q test -Dtest=Launcher -Dmessages=FILE
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    private static ExecutorService background;
    private static ActivityController<MainActivity> controller;

    @Test
    public void run() throws Exception {
        MainActivity activity = start(true);
        WebView webView = webView(activity);
        ShadowWebView web = shadowOf(webView);
        // Each page that loads enters the WebView's history, which the back key goes back in
        web.pushEntryToHistory(web.getLastLoadedUrl());
        System.out.println("WebView opened " + web.getLastLoadedUrl());

        Intent tokenEvent = new Intent("com.google.firebase.INSTANCE_ID_EVENT").setPackage(activity.getPackageName());
        ServiceInfo service = activity.getPackageManager().resolveService(tokenEvent, 0).serviceInfo;
        System.out.println("Firebase issued a token and started " + service.name);
        Robolectric.buildService(Class.forName(service.name).asSubclass(Service.class), tokenEvent).create().startCommand(0, 1);

        for (String message : Files.readAllLines(Paths.get(System.getProperty("messages")))) {
            System.out.println("> " + message);
            String script = web.getLastEvaluatedJavascript();
            String url = web.getLastLoadedUrl();
            int wentBack = web.getGoBackInvocations();
            Dialog dialog = ShadowDialog.getLatestDialog();
            Drawable backdrop = activity.findViewById(R.id.fragmentContainer).getBackground();

            if (message.equals("back")) {
                activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            } else {
                send(activity, message);
            }

            for (IntentForResult started; (started = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
                Intent intent = started.intent;
                System.out.println("Started activity: action=" + intent.getAction() + " data=" + intent.getDataString()
                        + " flags=0x" + Integer.toHexString(intent.getFlags()) + " extras=" + intent.getExtras());
                if (started.requestCode >= 0) {
                    System.out.println("Returned from it");
                    returnFrom(activity, started);
                }
            }
            if (web.getLastEvaluatedJavascript() != script) {
                System.out.println("Page ran " + web.getLastEvaluatedJavascript());
            }
            if (web.getLastLoadedUrl() != url) {
                System.out.println("WebView loaded " + web.getLastLoadedUrl());
                web.pushEntryToHistory(web.getLastLoadedUrl());
            }
            if (web.getGoBackInvocations() != wentBack) {
                System.out.println("WebView went back to " + webView.getOriginalUrl());
            }
            if (ShadowDialog.getLatestDialog() != dialog) {
                dialog = ShadowDialog.getLatestDialog();
                System.out.println("Dialog shown: title=" + text(dialog, android.support.v7.appcompat.R.id.alertTitle)
                        + " message=" + text(dialog, android.R.id.message));
            }
            Drawable shown = activity.findViewById(R.id.fragmentContainer).getBackground();
            if (shown != backdrop) {
                System.out.println("Background set: " + shown.getIntrinsicWidth() + "x" + shown.getIntrinsicHeight() + " image");
            }
            if (activity.isFinishing()) {
                System.out.println("App closed");
                break;
            }
        }
    }

    /** Starts MainActivity as the device does, with or without the permissions that its jobs ask for */
    static MainActivity start(boolean grantPermissions) {
        if (background == null) {
            // The app's background work runs here, so that the host can wait for it
            background = Executors.newSingleThreadExecutor();
            EventBus.builder().executorService(background).installDefaultEventBus();
        }
        if (grantPermissions) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.READ_CONTACTS);
        }
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    static void stop() {
        controller.pause().stop().destroy();
    }

    static WebView webView(Activity activity) {
        return activity.findViewById(R.id.webview_login);
    }

    /** Sends a message through the "Android" interface, as the page does, and lets the app act on it */
    static void send(Activity activity, String message) throws Exception {
        Object android = shadowOf(webView(activity)).getJavascriptInterface("Android");
        android.getClass().getMethod("journeyNative", String.class).invoke(android, message);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        background.submit(() -> { }).get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Comes back from an activity started for a result, as the messaging or mail app does */
    static void returnFrom(Activity activity, IntentForResult started) {
        controller.pause().stop().restart();
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        controller.resume();
    }

    private static CharSequence text(Dialog dialog, int id) {
        TextView view = dialog.findViewById(id);
        return view == null ? null : view.getText();
    }
}
