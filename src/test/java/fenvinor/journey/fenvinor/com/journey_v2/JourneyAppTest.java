/*
 * Robolectric tests that start MainActivity through Launcher and send JSON messages to the
 * "Android" bridge, as the page would. Each test then checks what the app did: the WebView's
 * loaded URL or evaluated script, started intents, dialogs, permission requests or printed output.
 * Standard output is captured into a buffer before each test and restored after it, and
 * Launcher.stop tears the activity down. Each test must call Launcher.start, which sets the
 * activity field, before the helpers below use it.
 */
package fenvinor.journey.fenvinor.com.journey_v2;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;

import fenvinor.journey.fenvinor.com.journey_v2.interfaces.WebAppInterface;
import fenvinor.journey.fenvinor.com.journey_v2.services.JourneyFirebaseInstanceIDService;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Arrays;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class JourneyAppTest {
    /**
     * Gives each test a new folder that JUnit deletes afterwards; the background image test writes
     * its PNG here.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Collects everything printed to System.out during a test, so tests can check log lines and
     * error text.
     */
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    /**
     * Read at construction, before capturePrinted swaps the stream, so stop can put the real
     * console back.
     */
    private final PrintStream console = System.out;
    private MainActivity activity;

    @Before
    public void capturePrinted() {
        // Autoflush is on, so each println reaches the buffer at once.
        System.setOut(new PrintStream(printed, true));
    }

    @After
    public void stop() {
        // Restored before the teardown, so the teardown prints to the real console.
        System.setOut(console);
        Launcher.stop();
    }

    private void send(String message) throws Exception {
        // Launcher.send invokes journeyNative, idles the main looper for 250 ms, waits for the
        // background executor and idles again, so assertions right after it see the app's reply.
        Launcher.send(activity, message);
    }

    private String script() {
        // Null until the app evaluates any script; tests rely on this to show that nothing ran
        // yet.
        return shadowOf(Launcher.webView(activity)).getLastEvaluatedJavascript();
    }

    private String loadedUrl() {
        return shadowOf(Launcher.webView(activity)).getLastLoadedUrl();
    }

    private Intent startedActivity() {
        // Takes the intent off Robolectric's queue, so a second call returns the next one or null.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void startOpensTheWebAppForThisVersionWithTheBridge() throws Exception {
        // Passing true grants CALL_PHONE and READ_CONTACTS before the activity is built.
        activity = Launcher.start(true);
        WebView web = Launcher.webView(activity);
        assertTrue(web.getSettings().getJavaScriptEnabled());
        assertTrue(shadowOf(web).getJavascriptInterface("Android") instanceof WebAppInterface);
        // The path is the app id, the organization id and the version, for example
        // redirect-on-version/<app_id>/<organization_id>/1.0.
        assertEquals("http://localhost:8080/redirect-on-version/" + activity.getString(R.string.app_id) + "/"
                + activity.getString(R.string.organization_id) + "/1.0", loadedUrl());
    }

    @Test
    public void alertConfirmShowsADialogOnlyWithATitle() throws Exception {
        activity = Launcher.start(true);
        send("{\"action\":\"alert-confirm\",\"data\":{\"body\":\"No title\"}}");
        assertNull(ShadowDialog.getLatestDialog());
        // With no title, the JSON read fails with org.json's "No value for title" message, the app
        // prints it and shows no dialog.
        assertTrue(printed.toString().contains("No value for title"));

        send("{\"action\":\"alert-confirm\",\"data\":{\"title\":\"Saved\",\"body\":\"Your trip is saved\"}}");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Saved", ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals("Your trip is saved", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // button3 is the dialog's neutral button.
        assertEquals("Close", ((TextView) dialog.findViewById(android.R.id.button3)).getText().toString());
    }

    @Test
    public void callStartAsksForThePermissionThenCalls() throws Exception {
        activity = Launcher.start(false);
        String message = "{\"action\":\"call-start\",\"data\":{\"phone-number\":\"555-0100\"}}";
        send(message);
        // Without the grant, the app asks for CALL_PHONE.
        assertArrayEquals(new String[]{Manifest.permission.CALL_PHONE}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // Some activity must have been started here or the check throws, but it is not the call.
        assertFalse(Intent.ACTION_CALL.equals(startedActivity().getAction()));

        // After the grant, the same message goes through and the number is dialled as a tel: URI,
        // for example tel:555-0100.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        send(message);
        Intent call = startedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:555-0100", call.getDataString());
    }

    @Test
    public void textComposeOpensMessagingAndTellsThePageOnReturn() throws Exception {
        activity = Launcher.start(true);
        send("{\"action\":\"text-compose\",\"data\":{\"message\":\"On my way\",\"recipients\":[\"555-0100\",\"555-0101\"]}}");
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_SENDTO, started.intent.getAction());
        // The recipients are joined with commas after smsto:, for example ["555-0100","555-0101"]
        // gives smsto:555-0100,555-0101.
        assertEquals("smsto:555-0100,555-0101", started.intent.getDataString());
        assertEquals("On my way", started.intent.getStringExtra("sms_body"));
        // The page hears nothing while the messaging app is open.
        assertNull(script());

        // Pauses, stops and restarts the activity, delivers RESULT_CANCELED and resumes it; the
        // page is told even when the result is cancelled.
        Launcher.returnFrom(activity, started);
        // The script passes the event name and an empty string as data.
        assertEquals("journeyWeb(\"text-message-sent\", \"\");", script());
    }

    @Test
    public void emailComposeOpensMailAndTellsThePageOnReturn() throws Exception {
        activity = Launcher.start(true);
        send("{\"action\":\"email-compose\",\"data\":{\"subject\":\"Trip\",\"message\":\"Details\",\"recipients\":[\"a@example.com\",\"b@example.com\"]}}");
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_SENDTO, started.intent.getAction());
        // Mail recipients are joined the same way after mailto:.
        assertEquals("mailto:a@example.com,b@example.com", started.intent.getDataString());
        assertEquals("Trip", started.intent.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Details", started.intent.getStringExtra(Intent.EXTRA_TEXT));

        Launcher.returnFrom(activity, started);
        assertEquals("journeyWeb(\"email-message-sent\", \"\");", script());
    }

    /** Stands in for the device's contacts provider with two contacts */
    public static class DeviceContacts extends ContentProvider {
        /**
         * Answers for each contacts URI that the app queries; the contact id is the last word of
         * the selection, and a null selection returns every row.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // The app asks for one contact's rows with a selection that ends in "contact_id = <id>"
            String id = selection == null ? null : selection.substring(selection.lastIndexOf(' ') + 1);
            // Routes by URI; any URI not matched above, such as the postal one, falls to the last
            // branch.
            if (uri.equals(ContactsContract.Contacts.CONTENT_URI)) {
                return rows(id, new String[]{ContactsContract.Contacts._ID}, new Object[]{"1"}, new Object[]{"2"});
            } else if (uri.equals(ContactsContract.Data.CONTENT_URI)) {
                return rows(id, new String[]{StructuredName.CONTACT_ID, StructuredName.GIVEN_NAME, StructuredName.FAMILY_NAME},
                        new Object[]{"1", "Ada", "Lovelace"}, new Object[]{"2", "Alan", "Turing"});
            } else if (uri.equals(Phone.CONTENT_URI)) {
                // Ada's number is mobile and Alan's is a pager; the expected JSON below has the
                // title "Mobile" for the first and no title for the second.
                return rows(id, new String[]{Phone.CONTACT_ID, Phone.NUMBER, Phone.TYPE},
                        new Object[]{"1", "555-0100", Phone.TYPE_MOBILE}, new Object[]{"2", "555-0199", Phone.TYPE_PAGER});
            } else if (uri.equals(Email.CONTENT_URI)) {
                // Only contact 1 has an email, so Alan's email_addresses comes out empty.
                return rows(id, new String[]{Email.CONTACT_ID, Email.DATA, Email.TYPE}, new Object[]{"1", "ada@example.com", Email.TYPE_WORK});
            } else {
                // The street holds a line break, which the app keeps in address1.
                return rows(id, new String[]{StructuredPostal.CONTACT_ID, StructuredPostal.STREET, StructuredPostal.CITY, StructuredPostal.REGION,
                        StructuredPostal.POSTCODE, StructuredPostal.COUNTRY, StructuredPostal.TYPE},
                        new Object[]{"1", "12 Main St\nFlat 3", "London", "LDN", "N1", "UK", StructuredPostal.TYPE_HOME});
            }
        }

        /**
         * Keeps the rows whose first column equals id, or all rows when id is null. For example, a
         * selection ending "contact_id = 2" gives id "2", so only Alan's row is returned.
         */
        private static Cursor rows(String id, String[] columns, Object[]... rows) {
            MatrixCursor cursor = new MatrixCursor(columns);
            for (Object[] row : rows) {
                if (id == null || id.equals(row[0])) {
                    cursor.addRow(row);
                }
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            // Returning true reports the provider as loaded.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The provider is read-only: inserts return null, and deletes and updates change 0
            // rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Test
    public void contactsImportAsksForThePermissionThenSendsTheContacts() throws Exception {
        // Registered under the contacts authority before the activity starts, so the app's
        // contacts queries reach DeviceContacts.
        Robolectric.setupContentProvider(DeviceContacts.class, ContactsContract.AUTHORITY);
        activity = Launcher.start(false);
        send("{\"action\":\"contacts-import\"}");
        // Without READ_CONTACTS, no script runs and the permission is requested instead.
        assertNull(script());
        assertArrayEquals(new String[]{Manifest.permission.READ_CONTACTS}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        send("{\"action\":\"contacts-import\"}");
        String script = script();
        // Strips "journeyWeb(" and ");" and wraps the rest in brackets, so
        // journeyWeb("contacts-import", "[...]") parses as a two-item array; the second item is a
        // JSON string that holds the contacts JSON.
        JSONArray arguments = new JSONArray("[" + script.substring("journeyWeb(".length(), script.length() - ");".length()) + "]");
        assertEquals("contacts-import", arguments.getString(0));
        // Ada has a work email, a mobile phone and a home address; Alan has only an untitled pager
        // number, so his email and address arrays are empty.
        assertEquals("[{\"first_name\":\"Ada\",\"last_name\":\"Lovelace\","
                + "\"email_addresses\":[{\"title\":\"Work\",\"email_address\":\"ada@example.com\"}],"
                + "\"phone_numbers\":[{\"title\":\"Mobile\",\"number\":\"555-0100\"}],"
                + "\"addresses\":[{\"title\":\"Home\",\"address1\":\"12 Main St\\nFlat 3\",\"city\":\"London\",\"state\":\"LDN\",\"zip\":\"N1\",\"country\":\"UK\"}]},"
                + "{\"first_name\":\"Alan\",\"last_name\":\"Turing\",\"email_addresses\":[],\"phone_numbers\":[{\"number\":\"555-0199\"}],\"addresses\":[]}]",
                arguments.getString(1));
    }

    @Test
    public void deepLinkWebLoadsTheTokenTransferWithTheKeptToken() throws Exception {
        activity = Launcher.start(true);
        // %s stands for the token the app holds.
        String transfer = "http://localhost:8080/token/transfer-and-redirect?token=%s&app-id=" + activity.getString(R.string.app_id) + "&redirect=/trips";
        send("{\"action\":\"deep-link-web\",\"data\":{\"url\":\"/trips\"}}");
        // Before any user-token message, the token parameter is empty.
        assertEquals(String.format(transfer, ""), loadedUrl());

        // The app keeps this token and uses it in later deep links.
        send("{\"action\":\"user-token\",\"data\":{\"token\":\"abc123\"}}");
        send("{\"action\":\"deep-link-web\",\"data\":{\"url\":\"/trips\"}}");
        assertEquals(String.format(transfer, "abc123"), loadedUrl());
    }

    @Test
    public void pushNotificationTokenReachesThePageAndTheRefreshIsRegistered() throws Exception {
        activity = Launcher.start(true);
        // The stub issues one random UUID and keeps it for the process, so this is the token the
        // app reads.
        String token = FirebaseInstanceId.getInstance().getToken();
        send("{\"action\":\"get-push-notification-token\"}");
        assertEquals("journeyWeb(\"set-push-notification-token\", \"" + token + "\");", script());

        Intent tokenEvent = new Intent("com.google.firebase.INSTANCE_ID_EVENT").setPackage(activity.getPackageName());
        // The manifest must route the Firebase token event to this service.
        assertEquals(JourneyFirebaseInstanceIDService.class.getName(), activity.getPackageManager().resolveService(tokenEvent, 0).serviceInfo.name);
        // Starting the service calls onTokenRefresh; the check expects the token printed on its
        // own line.
        Robolectric.buildService(JourneyFirebaseInstanceIDService.class, tokenEvent).create().startCommand(0, 1);
        assertTrue(printed.toString().contains(token + System.lineSeparator()));
    }

    @Test
    public void urlNewWindowViewsTheUrlInANewTask() throws Exception {
        activity = Launcher.start(true);
        send("{\"action\":\"url-new-window\",\"data\":{\"url\":\"https://example.com/help\"}}");
        Intent view = startedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.com/help", view.getDataString());
        // Checks the new-task bit in the flags.
        assertTrue((view.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void urlInFrameLoadsTheUrlInTheWebView() throws Exception {
        activity = Launcher.start(true);
        send("{\"action\":\"url-in-frame\",\"data\":{\"url\":\"http://localhost:8080/frame\"}}");
        assertEquals("http://localhost:8080/frame", loadedUrl());
    }

    @Test
    public void deepLinkExternalViewsTheLocationOutsideTheApp() throws Exception {
        activity = Launcher.start(true);
        send("{\"action\":\"deep-link-external\",\"data\":{\"url\":\"geo:0,0?q=Paris\"}}");
        Intent view = startedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("geo:0,0?q=Paris", view.getDataString());
    }

    @Test
    public void setBackgroundImageShowsTheImageBehindTheTransparentWebView() throws Exception {
        File image = folder.newFile("background.png");
        // Writes a 40x20 PNG whose file: URI is sent as the background URL.
        ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "png", image);
        activity = Launcher.start(true);
        send("{\"action\":\"set-background-image\",\"data\":{\"url\":\"" + image.toURI() + "\"}}");
        // The WebView turns transparent so the container's background shows through.
        assertEquals(Color.TRANSPARENT, shadowOf(Launcher.webView(activity)).getBackgroundColor());
        // A width of 40 matches the PNG, so the image was loaded from that file.
        assertEquals(40, activity.findViewById(R.id.fragmentContainer).getBackground().getIntrinsicWidth());
    }

    @Test
    public void backKeyGoesBackWhenTheWebViewCanElseLeavesTheApp() {
        activity = Launcher.start(true);
        // The WebView has no history, so back does not call goBack and finishes the activity.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(0, shadowOf(Launcher.webView(activity)).getGoBackInvocations());
        assertTrue(activity.isFinishing());

        // Once the WebView reports history, back calls goBack instead.
        shadowOf(Launcher.webView(activity)).setCanGoBack(true);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowOf(Launcher.webView(activity)).getGoBackInvocations());
    }

    @Test
    public void logPrintsTheDataUnknownOrMissingActionsAreToldAndNonJsonIsIgnored() throws Exception {
        activity = Launcher.start(true);
        send("{\"action\":\"log\",\"data\":{\"step\":\"checkout\"}}");
        // Log prints the data object as JSON text.
        assertTrue(printed.toString().contains("{\"step\":\"checkout\"}"));

        send("{\"action\":\"teleport\"}");
        assertTrue(printed.toString().contains("Unknown action"));

        // Resets the buffer so the next check sees only the next message's output.
        printed.reset();
        // A message with no action is reported the same way as an unknown action.
        send("{\"data\":{\"step\":\"checkout\"}}");
        assertTrue(printed.toString().contains("Unknown action"));

        printed.reset();
        send("not json");
        // Text that is not JSON prints nothing at all.
        assertEquals("", printed.toString());
    }
}
