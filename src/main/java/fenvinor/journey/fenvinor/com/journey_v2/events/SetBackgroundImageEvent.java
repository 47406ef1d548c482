/*
 * URL that MainActivity downloads on a background thread and sets as background.
 */
package fenvinor.journey.fenvinor.com.journey_v2.events;

public class SetBackgroundImageEvent {
    public String url;
    public SetBackgroundImageEvent(String url){
        this.url = url;
    }
}
