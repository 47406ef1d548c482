/*
 * URL that StartFragment loads into its WebView through navigateWebViewTo.
 */
package fenvinor.journey.fenvinor.com.journey_v2.events;

public class URLInFrameEvent {
    public String url;
    public URLInFrameEvent(String url){
        this.url = url;
    }
}
