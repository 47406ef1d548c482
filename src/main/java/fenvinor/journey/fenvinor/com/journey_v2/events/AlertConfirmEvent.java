/*
 * Title and body text that MainActivity shows in a dismiss-only AlertDialog.
 */
package fenvinor.journey.fenvinor.com.journey_v2.events;

public class AlertConfirmEvent {
    public String title;
    public String body;
    public AlertConfirmEvent(String title, String body){
        this.title = title;
        this.body = body;
    }
}
