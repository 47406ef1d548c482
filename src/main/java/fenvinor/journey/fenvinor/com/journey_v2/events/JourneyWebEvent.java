/*
 * Action name and data for the page's journeyWeb call. The constructor replaces null with an empty
 * string, so neither field is ever null.
 */
package fenvinor.journey.fenvinor.com.journey_v2.events;

public class JourneyWebEvent {
    public String action;
    public String data;

    public JourneyWebEvent(String action, String data){
        this.action = action != null ? action : "";
        this.data = data != null ? data : "";
    }
}
