package fenvinor.journey.fenvinor.com.journey_v2.events;

/**
 * Web View Event Data Structures.
 * Used to communicate push notification data
 */
public class GetPushNotificationTokenEvent {
    public GetPushNotificationTokenEvent(){

    }
}
