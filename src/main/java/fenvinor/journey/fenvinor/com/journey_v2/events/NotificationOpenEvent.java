/*
 * Holds one URL string, stored exactly as passed in, without checks.
 */
package fenvinor.journey.fenvinor.com.journey_v2.events;

public class NotificationOpenEvent {
    public String url;
    public NotificationOpenEvent(String url){
        this.url = url;
    }
}
