/*
 * Hosts one fragment and acts as the native end of the web bridge. While resumed it subscribes to
 * EventBus events for dialogs, text, email, calls, external links, background images, contacts and
 * push tokens. It turns each one into an Android intent, dialog or service call, and posts any
 * result back as an event for the web page. Compose intents are started for a result, and
 * onActivityResult only raises the SENT_TEXT and SENT_EMAIL flags, which StartFragment reads and
 * clears in its own onResume. Back key presses are reposted as events instead of being handled
 * here.
 */
package fenvinor.journey.fenvinor.com.journey_v2;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;

import com.bugsnag.android.Bugsnag;
import com.google.gson.Gson;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import fenvinor.journey.fenvinor.com.journey_v2.events.AlertConfirmEvent;
import fenvinor.journey.fenvinor.com.journey_v2.events.BackButtonPressedEvent;
import fenvinor.journey.fenvinor.com.journey_v2.events.CallStartEvent;
import fenvinor.journey.fenvinor.com.journey_v2.events.ContactsImportEvent;
import fenvinor.journey.fenvinor.com.journey_v2.events.DeepLinkExternalEvent;
import fenvinor.journey.fenvinor.com.journey_v2.events.EmailComposeEvent;
import fenvinor.journey.fenvinor.com.journey_v2.events.GetPushNotificationTokenEvent;
import fenvinor.journey.fenvinor.com.journey_v2.events.JourneyWebContactsImportEvent;
import fenvinor.journey.fenvinor.com.journey_v2.events.JourneyWebEvent;
import fenvinor.journey.fenvinor.com.journey_v2.events.RegisterPushNotificationTokenEvent;
import fenvinor.journey.fenvinor.com.journey_v2.events.SetBackgroundImageEvent;
import fenvinor.journey.fenvinor.com.journey_v2.events.TextComposeEvent;
import fenvinor.journey.fenvinor.com.journey_v2.models.Contact;
import fenvinor.journey.fenvinor.com.journey_v2.services.ContactsService;
import fenvinor.journey.fenvinor.com.journey_v2.services.JourneyFirebaseInstanceIDService;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends AppCompatActivity {


    //<!-- Intent and EventBus Listeners -->
    // -------------------------------------------------------------------------------------------
    public boolean SENT_TEXT = false;
    /**
     * Both sent flags are public and shared with StartFragment. They become true when a composer
     * returns and go back to false only when StartFragment reports them to the page.
     */
    public boolean SENT_EMAIL = false;
    /**
     * These request codes link startActivityForResult to the matching branch of onActivityResult,
     * so the two values must stay distinct.
     */
    static final int SEND_TEXT_REQUEST = 1;
    static final int SEND_EMAIL_REQUEST = 2;

    /**
     * Neither resultCode nor the returned intent is read. A flag is raised whenever its composer
     * activity returns, and unknown request codes are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch (requestCode) {
            case SEND_TEXT_REQUEST:
                this.SENT_TEXT = true;
                break;
            case SEND_EMAIL_REQUEST:
                this.SENT_EMAIL = true;
                break;
            default:
                break;
        }
    }

    // -------------------------------------------------------------------------------------------
    // <!--Fragments -->
    //-------------------------------------------------------------------------------------------
    /**
     * Initialize the app by calling StartFragment
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Error reporting is started before the layout and the first fragment are built, so
        // failures in those steps are covered.
        Bugsnag.init(this);

        setContentView(R.layout.activity_main);

        // This runs on every onCreate, including recreation, so a new StartFragment replaces
        // whatever the fragment manager restored.
        setFragment(new StartFragment());
    }

    public void onResume(){
        // Registering in onResume and unregistering in onPause keeps the calls balanced. EventBus
        // throws if the same subscriber is registered twice.
        EventBus.getDefault().register(this);
        super.onResume();
    }

    public void onPause() {
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    /**
     * Navigates to the start fragment
     */
    private void setFragment(Fragment fragment) {
        // The transaction is not added to the back stack, so the back key never pops this
        // fragment. Back handling goes through onKeyDown instead.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        ft.replace(R.id.fragmentContainer, fragment);
        ft.commit();
    }

    // Custom JavaScript Events
    // -------------------------------------------------------------------------------------------

    /**
     * Handler for any ALERT_CONFIRM Events in a WebView
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAlertConfirmEvent(AlertConfirmEvent alertConfirmEvent) {
        // The dialog has a single neutral Close button that only dismisses it. Nothing is posted
        // back to the web page.
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();

        alertDialog.setTitle(alertConfirmEvent.title);
        alertDialog.setMessage(alertConfirmEvent.body);
        alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL,
                "Close",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    }
                });
        alertDialog.show();
    }

    /**
     * Called when a WebView calls the RegisterPushNotificationTokenEvent function
     * Calls to the server to update the push notification change
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRegisterPushNotificationTokenEvent(RegisterPushNotificationTokenEvent registerPushNotificationTokenEvent) {
        // This takes no data from the event. The static service call finds the token itself.
        JourneyFirebaseInstanceIDService.sendRegistrationToServer();
    }

    /**
     * Called when a WebView requests the current push notification device token
     * Posts the result back to the WebView as the JourneyWebEvent SetPushNotificationToken
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetPushNotificationTokenEvent(GetPushNotificationTokenEvent getPushNotificationTokenEvent) {
        String token = JourneyFirebaseInstanceIDService.getToken();
        // JourneyWebEvent turns a null token into "", so the page receives an empty string instead
        // of null.
        EventBus.getDefault().post(new JourneyWebEvent("set-push-notification-token",
                                                        token));
    }

    /**
     * Handles a request to compose a text message in the phone's messaging client
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTextComposeEvent(TextComposeEvent textComposeEvent) {
        try {
            // JSONArray.join quotes string elements, and replace removes those quotes. For
            // example, ["555","666"] becomes "555","666" and then 555,666. A JSONException from
            // join is caught below.
            String recipients = textComposeEvent.recipients.join(",").replace("\"", "");

            // ACTION_SENDTO with an smsto URI targets messaging apps. If no app can handle it, the
            // exception is caught and printed, and SENT_TEXT stays false.
            Intent smsIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + recipients));
            smsIntent.putExtra("sms_body", textComposeEvent.message);
            startActivityForResult(smsIntent, SEND_TEXT_REQUEST);
        } catch(Exception e) {
            System.out.println(e);
        }
    }

    /**
     * Handles a request to compose an email message in the phone's email client
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEmailComposeEvent(EmailComposeEvent emailComposeEvent) {
        try {
            // Recipients are flattened in the same way as for texts, e.g. ["a@x","b@x"] becomes
            // a@x,b@x for the mailto URI.
            String recipients = emailComposeEvent.recipients.join(",").replace("\"", "");

            Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + recipients));
            emailIntent.putExtra(Intent.EXTRA_TEXT, emailComposeEvent.message);
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, emailComposeEvent.subject);
            startActivityForResult(emailIntent, SEND_EMAIL_REQUEST);
        } catch(Exception e) {
            System.out.println(e);
        }
    }

    /**
     * Handles a request to place a call to a certain phone number
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCallStartEvent(CallStartEvent callStartEvent) {
        try {
            // ACTION_CALL dials at once and needs CALL_PHONE. Without it, only the permission
            // prompt is shown, and this handler does not place the call once permission is
            // granted, so the page must post the event again.
            if (getBaseContext().checkSelfPermission(android.Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                Intent callIntent = new Intent(Intent.ACTION_CALL);
                callIntent.setData(Uri.parse("tel:" + callStartEvent.phoneNumber));
                startActivity(callIntent);
            } else {
                System.out.println("No phone permissions");
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.CALL_PHONE}, 1);
            }
        } catch(Exception e) {
            System.out.println(e);
        }
    }

    /**
     * Opens a location outside the app
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeepLinkExternalEvent(DeepLinkExternalEvent deepLinkExternalEvent) {
        try {
            // Any string is accepted as a URI. When no app handles it, the exception is caught and
            // printed.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(deepLinkExternalEvent.location)));
        } catch(Exception e) {
            System.out.println(e);
        }
    }

    /**
     * Loads the image off the main thread and shows it behind the transparent WebView
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onSetBackgroundImageEvent(SetBackgroundImageEvent setBackgroundImageEvent) {
        // ASYNC mode runs this on an EventBus background thread, so the network read here does not
        // block the UI. Try-with-resources closes the stream even when decoding fails.
        try (InputStream stream = new URL(setBackgroundImageEvent.url).openStream()) {
            // createFromStream returns null when the data cannot be decoded. In that case the
            // container background is cleared rather than replaced.
            final Drawable background = Drawable.createFromStream(stream, setBackgroundImageEvent.url);
            // Views may only be changed on the main thread, so the decoded drawable is handed to
            // runOnUiThread.
            runOnUiThread(new Runnable() {
                public void run() {
                    findViewById(R.id.fragmentContainer).setBackground(background);
                }
            });
        } catch(Exception e) {
            System.out.println(e);
        }
    }


    /**
     * Called when a WebView requests an import of the user's device's contacts.
     * Check for permissions and then post the result back to the WebView using the JourneyWebEvent ContactsImportEvent
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onContactsImport(ContactsImportEvent contactsImportEvent) {
        try {
            if (getBaseContext().checkSelfPermission(android.Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                // The contacts list is serialized to a JSON string with Gson. It is posted as a
                // JourneyWebContactsImportEvent, which StartFragment relays to the page as a
                // contacts-import event.
                ArrayList<Contact> result = ContactsService.getInstance(getBaseContext()).getRelations();

                Gson gson = new Gson();
                String json = gson.toJson(result);

                EventBus.getDefault().post(new JourneyWebContactsImportEvent(json));

            } else {
                // As with calls, only the permission prompt appears here. The import is not
                // repeated after permission is granted.
                ActivityCompat.requestPermissions(this, new String[] { android.Manifest.permission.READ_CONTACTS }, 1);
            }
        } catch(Exception e) {
            System.out.println(e);
        }
    }


    //-------------------------------------------------------------------------------------------
    // <!-- Activity Listeners -->
    //-------------------------------------------------------------------------------------------

    /**
     * Posts a BackButtonPressedEvent when the user hits the back button on their device
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so the activity does not finish here.
        // StartFragment chooses between WebView history and onBackPressed.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            EventBus.getDefault().post(new BackButtonPressedEvent());
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }




}
