/*
 * Location string that MainActivity parses into a URI and opens with ACTION_VIEW.
 */
package fenvinor.journey.fenvinor.com.journey_v2.events;

public class DeepLinkExternalEvent {
    public String location;
    public DeepLinkExternalEvent(String location){
        this.location = location;
    }
}
