/*
 * Receives JSON messages from page Javascript through journeyNative, splits each into an action
 * string and a data object, and dispatches the action to a handler. Most handlers post an EventBus
 * event for other components to act on. A user token is instead stored through UserService, a web
 * deep link is first rewritten by NavigationService, and url-new-window starts a viewing activity
 * directly. A fixed set of actions is handled at once on the calling thread; every other action is
 * posted to a Handler and runs 250 ms later. Handlers that read fields from the data catch any
 * failure and print it, so nothing is thrown back to Javascript.
 */
package fenvinor.journey.fenvinor.com.journey_v2.interfaces;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.webkit.JavascriptInterface;

import fenvinor.journey.fenvinor.com.journey_v2.events.AlertConfirmEvent;
import fenvinor.journey.fenvinor.com.journey_v2.events.CallStartEvent;
import fenvinor.journey.fenvinor.com.journey_v2.events.ContactsImportEvent;
import fenvinor.journey.fenvinor.com.journey_v2.events.DeepLinkExternalEvent;
import fenvinor.journey.fenvinor.com.journey_v2.events.DeepLinkWebEvent;
import fenvinor.journey.fenvinor.com.journey_v2.events.EmailComposeEvent;
import fenvinor.journey.fenvinor.com.journey_v2.events.GetPushNotificationTokenEvent;
import fenvinor.journey.fenvinor.com.journey_v2.events.NavigationCloseEvent;
import fenvinor.journey.fenvinor.com.journey_v2.events.NavigationOpenEvent;
import fenvinor.journey.fenvinor.com.journey_v2.events.NotificationCloseEvent;
import fenvinor.journey.fenvinor.com.journey_v2.events.NotificationOpenEvent;
import fenvinor.journey.fenvinor.com.journey_v2.events.RefreshTargetEvent;
import fenvinor.journey.fenvinor.com.journey_v2.events.SetBackgroundImageEvent;
import fenvinor.journey.fenvinor.com.journey_v2.events.TextComposeEvent;
import fenvinor.journey.fenvinor.com.journey_v2.events.URLInFrameEvent;
import fenvinor.journey.fenvinor.com.journey_v2.events.UserLoginEvent;
import fenvinor.journey.fenvinor.com.journey_v2.events.UserLogoutEvent;
import fenvinor.journey.fenvinor.com.journey_v2.services.NavigationService;
import fenvinor.journey.fenvinor.com.journey_v2.services.UserService;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Bridge exposed to Javascript that turns incoming actions into app events.
 */
public class WebAppInterface {
    /**
     * Context used for the UserService and NavigationService singletons and to start activities.
     * Because url-new-window adds FLAG_ACTIVITY_NEW_TASK, this does not have to be an Activity.
     */
    Context mContext;
    /**
     * Values the page puts in the message's "action" field. They are compared as exact strings in
     * both switches, so a spelling that differs, such as "call_start", falls through to "Unknown
     * action".
     */
    static final String USER_TOKEN = "user-token";
    static final String ALERT_ACTION = "alert-action";
    static final String ALERT_CONFIRM = "alert-confirm";
    static final String CALL_START = "call-start";
    static final String TEXT_COMPOSE = "text-compose";
    static final String EMAIL_COMPOSE = "email-compose";
    static final String DEEP_LINK_EXTERNAL = "deep-link-external";
    static final String DEEP_LINK_WEB = "deep-link-web";
    static final String DEEP_LINK_CONTROLLER = "deep-link-controller";
    static final String CONTACTS_IMPORT = "contacts-import";
    static final String LOADING_SHOW = "loading-show";
    static final String USER_LOGIN = "user-login";
    static final String USER_LOGOUT = "user-logout";
    static final String URL_NEW_WINDOW = "url-new-window";
    static final String URL_IN_FRAME = "url-in-frame";
    static final String NAVIGATION_OPEN = "navigation-open";
    static final String NAVIGATION_CLOSE = "navigation-close";
    static final String NOTIFICATION_OPEN = "notification-open";
    static final String NOTIFICATION_CLOSE = "notification-close";
    static final String GET_PUSH_NOTIFICATION_TOKEN = "get-push-notification-token";
    static final String REFRESH_TARGET = "refresh-target";
    static final String LOG = "log";
    static final String SET_BACKGROUND_IMAGE = "set-background-image";


    public WebAppInterface(Context c) {
        mContext = c;
    }

    /**
     * Expects a message such as {"action":"call-start","data":{"phone-number":"..."}}. Only the
     * top-level action and data are read here, and the handler for that action reads the fields
     * inside data.
     */
    @JavascriptInterface
    public void journeyNative(String message) {
        // Handler for message from Javascript

        JSONObject jObject;
        String action;
        try {
            jObject = new JSONObject(message);
        } catch (Exception e) {
            // Text that is not a JSON object is dropped silently, with no log and no handler call.
            return;
        }
        // Never null: a missing action becomes "", which takes the delayed path and then prints
        // "Unknown action".
        action = getAction(jObject);
        // Null when "data" is absent or is not an object. Handlers that read fields then hit a
        // NullPointerException inside their own try and post nothing, while handlers that ignore
        // data still run.
        JSONObject data = getData(jObject);

        System.out.println(String.format("Incoming javascript '%s'", jObject));

        // These actions run immediately; all others are delayed slightly
        switch (action) {
            case USER_TOKEN:
            case DEEP_LINK_EXTERNAL:
            case DEEP_LINK_WEB:
            case DEEP_LINK_CONTROLLER:
            case USER_LOGIN:
            case USER_LOGOUT:
            case NOTIFICATION_OPEN:
            case NOTIFICATION_CLOSE:
                handleJourneyNativeCall(action, data);
                break;
            default:
                // A new Handler is created for each delayed message and is bound to the looper of
                // the thread that delivered the call.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // action and data are captured from journeyNative, so the delayed call
                        // sees the same values as the immediate path would.
                        handleJourneyNativeCall(action, data);
                    }
                }, 250L);
                break;
        }
    }

    /**
     * Public, so native code can call it directly and skip the 250 ms delay that journeyNative
     * applies. Each action maps to one handler. deep-link-controller, loading-show and
     * alert-action only print "Not implemented".
     */
    public void handleJourneyNativeCall(String action, JSONObject data) {
        System.out.println("handling javascript " + action);
        switch (action) {
            case LOG:
                handleLog(data);
                break;
            case URL_NEW_WINDOW:
                handleUrlNewWindow(data);
                break;
            case URL_IN_FRAME:
                handleUrlInFrame(data);
                break;
            case REFRESH_TARGET:
                // The event is still posted even though the next line prints "Not implemented".
                handleRefreshTarget(data);
                System.out.println("Not implemented");
                break;
            case CALL_START:
                handleCallStart(data);
                break;
            case EMAIL_COMPOSE:
                handleEmailCompose(data);
                break;
            case TEXT_COMPOSE:
                handleTextCompose(data);
                break;
            case DEEP_LINK_EXTERNAL:
                handleDeepLinkExternal(data);
                break;
            case DEEP_LINK_WEB:
                handleDeepLinkWeb(data);
                break;
            case DEEP_LINK_CONTROLLER:
                System.out.println("Not implemented");
                break;
            case CONTACTS_IMPORT:
                handleContactsImport();
                break;
            case LOADING_SHOW:
                System.out.println("Not implemented");
                break;
            case ALERT_ACTION:
                System.out.println("Not implemented");
                break;
            case ALERT_CONFIRM:
                handleAlertConfirm(data);
                break;
            case USER_TOKEN:
                handleUserToken(data);
                break;
            case USER_LOGOUT:
                handleUserLogout();
                break;
            case USER_LOGIN:
                handleUserLogin();
                break;
            case NAVIGATION_OPEN:
                handleNavigationOpen();
                break;
            case NAVIGATION_CLOSE:
                handleNavigationClose();
                break;
            case NOTIFICATION_OPEN:
                handleNotificationOpen(data);
                break;
            case NOTIFICATION_CLOSE:
                handleNotificationClose();
                break;
            case SET_BACKGROUND_IMAGE:
                handleSetBackgroundImage(data);
                break;
            case GET_PUSH_NOTIFICATION_TOKEN:
                handleGetPushNotificationToken();
                break;
            default:
                System.out.println("Unknown action");
                break;
        }
    }

    /**
     * Both "title" and "body" are required. If either is missing, getString throws and no
     * AlertConfirmEvent is posted.
     */
    private void handleAlertConfirm(JSONObject data) {
        try
        {
            String title = data.getString("title");
            String body = data.getString("body");
            EventBus.getDefault().post(new AlertConfirmEvent(title, body ));
        }
        catch (Exception e)
        {
            System.out.println(e);
        }
    }

    /**
     * "recipients" must be a JSON array and is passed on unconverted as a JSONArray. A missing
     * "message" or "recipients" stops the event.
     */
    private void handleTextCompose(JSONObject data) {
        try
        {
            String message = data.getString("message");
            JSONArray recipients = data.getJSONArray("recipients");
            EventBus.getDefault().post(new TextComposeEvent(message, recipients));
        }
        catch (Exception e)
        {
            System.out.println(e);
        }
    }

    /**
     * All three keys are required: subject, message and the recipients array.
     */
    private void handleEmailCompose(JSONObject data) {
        try
        {
            String subject = data.getString("subject");
            String message = data.getString("message");
            JSONArray recipients = data.getJSONArray("recipients");
            EventBus.getDefault().post(new EmailComposeEvent(subject, message, recipients));
        }
        catch (Exception e)
        {
            System.out.println(e);
        }
    }

    private void handleSetBackgroundImage(JSONObject data) {
        try
        {
            String url = data.getString("url");
            EventBus.getDefault().post(new SetBackgroundImageEvent(url));
        }
        catch (Exception e)
        {
            System.out.println(e);
        }
    }

    /**
     * The post is the only step, and any exception from it, for example one raised by a
     * subscriber, is caught and printed.
     */
    private void handleGetPushNotificationToken() {
        try
        {
            EventBus.getDefault().post(new GetPushNotificationTokenEvent());
        }
        catch (Exception e)
        {
            System.out.println(e);
        }
    }

    /**
     * Reads "target" and posts it. Because of the switch, this runs only after the 250 ms delay.
     */
    private void handleRefreshTarget(JSONObject data) {
        try
        {
            String target = data.getString("target");
            EventBus.getDefault().post(new RefreshTargetEvent(target));
        }
        catch (Exception e)
        {
            System.out.println(e);
        }
    }

    /**
     * Runs on the immediate path, so the event is posted before journeyNative returns.
     */
    private void handleNotificationOpen(JSONObject data) {
        try
        {
            String url = data.getString("url");
            EventBus.getDefault().post(new NotificationOpenEvent(url));
        }
        catch (Exception e)
        {
            System.out.println(e);
        }
    }

    private void handleNotificationClose() {
        EventBus.getDefault().post(new NotificationCloseEvent());
    }

    private void handleNavigationOpen() {
        EventBus.getDefault().post(new NavigationOpenEvent());
    }

    private void handleNavigationClose() {
        EventBus.getDefault().post(new NavigationCloseEvent());
    }

    /**
     * Stores the token through the UserService singleton and posts no event. This is one of the
     * immediate actions, so the token is saved before any delayed action from the same page runs.
     */
    private void handleUserToken(JSONObject data) {
        try
        {
            String token = data.getString("token");
            UserService.getInstance(mContext).setToken(token);
        }
        catch (Exception e)
        {
            System.out.println(e);
        }
    }

    /**
     * The raw "url" is first passed through NavigationService.getDeepLinkURL, and the event
     * carries that result rather than the page's URL.
     */
    private void handleDeepLinkWeb(JSONObject data) {
        try {
            String url = data.getString("url");
            String deepLinkURL = NavigationService.getInstance(mContext).getDeepLinkURL(url);
            EventBus.getDefault().post(new DeepLinkWebEvent(deepLinkURL));
        }
        catch (Exception e) {
            System.out.println(e);
        }
    }

    /**
     * Unlike deep-link-web, the URL is posted exactly as the page sent it.
     */
    private void handleDeepLinkExternal(JSONObject data) {
        try {
            String url = data.getString("url");
            EventBus.getDefault().post(new DeepLinkExternalEvent(url));
        }
        catch (Exception e) {
            System.out.println(e);
        }
    }

    private void handleContactsImport() {
        EventBus.getDefault().post(new ContactsImportEvent());
    }

    /**
     * Prints the data object, or "null" when the message had no data.
     */
    private void handleLog(JSONObject data) {
        System.out.println(data);
    }

    private void handleUserLogin() {
        EventBus.getDefault().post(new UserLoginEvent());
    }

    private void handleUserLogout() {
        EventBus.getDefault().post(new UserLogoutEvent());
    }

    /**
     * Opens the URL with ACTION_VIEW in whatever app handles it. If no app handles the URI,
     * startActivity throws, and the exception is caught and printed. A missing "url" also ends
     * here with nothing started.
     */
    private void handleUrlNewWindow(JSONObject data) {
        try
        {
            String url = data.getString("url");
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse(url));

            mContext.startActivity(intent);
        }
        catch (Exception e)
        {
            System.out.println(e);
        }
    }

    private void handleUrlInFrame(JSONObject data) {
        try {
            String url = data.getString("url");
            EventBus.getDefault().post(new URLInFrameEvent(url));
        }
        catch (Exception e)
        {
            System.out.println(e);
        }
    }

    /**
     * The key is hyphenated, "phone-number", unlike the camel-case Java name.
     */
    private void handleCallStart(JSONObject data) {
        try
        {
            String phoneNumber = data.getString("phone-number");
            EventBus.getDefault().post(new CallStartEvent(phoneNumber));
        }
        catch (Exception e)
        {
            System.out.println(e);
        }
    }

    /**
     * Returns "" when the key is missing, so callers never switch on null.
     */
    private String getAction(JSONObject jsonObject)
    {
        String action = "";

        try
        {
            action = jsonObject.getString("action");
        }
        catch (Exception e) {}

        return action;
    }

    /**
     * Returns null instead of throwing. Handlers must cope with that, and in practice their try
     * blocks absorb it.
     */
    private JSONObject getData(JSONObject jsonObject)
    {
        JSONObject data = null;

        try
        {
            data = jsonObject.getJSONObject("data");
        }
        catch (Exception e) {}

        return data;
    }
}
