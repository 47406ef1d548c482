/*
 * Event with no fields, so only its type carries meaning to subscribers.
 */
package fenvinor.journey.fenvinor.com.journey_v2.events;

public class NotificationCloseEvent {
    public NotificationCloseEvent(){

    }
}
