package fenvinor.journey.fenvinor.com.journey_v2.events;

/**
 * Web View Event Data Structures
 * Used to communicate backgrounds, URLs, and other data back, forth, and within the WebView
 */
public class NavigationOpenEvent {
    public NavigationOpenEvent(){

    }
}
