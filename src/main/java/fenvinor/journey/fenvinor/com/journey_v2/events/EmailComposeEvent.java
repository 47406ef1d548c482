/*
 * Subject, body and a JSON array of recipients. MainActivity strips quotes and joins the
 * recipients with commas into a mailto URI.
 */
package fenvinor.journey.fenvinor.com.journey_v2.events;

import org.json.JSONArray;

public class EmailComposeEvent {
    public String subject;
    public String message;
    public JSONArray recipients;
    public EmailComposeEvent(String subject, String message, JSONArray recipients){
        this.subject = subject;
        this.message = message;
        this.recipients = recipients;
    }
}
