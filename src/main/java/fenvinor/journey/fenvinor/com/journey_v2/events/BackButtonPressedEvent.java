package fenvinor.journey.fenvinor.com.journey_v2.events;

/**
 * Web View Event Data Structures.
 * Used to listen for native Android events such as Intents,
 * and then calling the necessary action
 */
public class BackButtonPressedEvent {

}
