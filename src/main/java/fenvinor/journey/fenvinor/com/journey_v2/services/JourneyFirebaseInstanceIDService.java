/*
 * Passes Firebase instance-ID token refreshes on to the default EventBus and gives static access
 * to the current token.
 */
package fenvinor.journey.fenvinor.com.journey_v2.services;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import fenvinor.journey.fenvinor.com.journey_v2.events.RegisterPushNotificationTokenEvent;

import org.greenrobot.eventbus.EventBus;

public class JourneyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        // The posted event carries no token, so a subscriber has to fetch it itself, for example
        // through getToken.
        EventBus.getDefault().post(new RegisterPushNotificationTokenEvent());
    }

    public static void sendRegistrationToServer() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        System.out.println(refreshedToken);
    }

    public static String getToken() {
        return FirebaseInstanceId.getInstance().getToken();
    }
}
