/*
 * Number placed after tel: by MainActivity to start an ACTION_CALL intent.
 */
package fenvinor.journey.fenvinor.com.journey_v2.events;

public class CallStartEvent {
    public String phoneNumber;
    public CallStartEvent(String phoneNumber){
        this.phoneNumber = phoneNumber;
    }
}
