/*
 * Message body and a JSON array of recipients. MainActivity strips quotes and joins the recipients
 * with commas into an smsto URI.
 */
package fenvinor.journey.fenvinor.com.journey_v2.events;

import org.json.JSONArray;

public class TextComposeEvent {
    public String message;
    public JSONArray recipients;

    public TextComposeEvent(String message, JSONArray recipients){
        this.message = message;
        this.recipients = recipients;
    }
}
