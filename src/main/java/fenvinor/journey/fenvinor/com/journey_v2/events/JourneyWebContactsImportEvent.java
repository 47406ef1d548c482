/*
 * JSON text of the device contacts, relayed by StartFragment as contacts-import.
 */
package fenvinor.journey.fenvinor.com.journey_v2.events;

public class JourneyWebContactsImportEvent {
    public String jsonContacts;

    public JourneyWebContactsImportEvent(String jsonContacts){
        this.jsonContacts = jsonContacts;
    }
}
