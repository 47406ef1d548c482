package fenvinor.journey.fenvinor.com.journey_v2.events;

/**
 * Web View Event Data Structures
 */
public class DeepLinkWebEvent {
    public String location;
    public DeepLinkWebEvent(String location){
        this.location = location;
    }
}
