/*
 * Holds one target string, stored as given without any checks.
 */
package fenvinor.journey.fenvinor.com.journey_v2.events;

public class RefreshTargetEvent {
    public String target;
    public RefreshTargetEvent(String target){
        this.target = target;
    }
}
