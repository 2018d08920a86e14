/*
 * Carries one public string naming an event, set by the constructor.
 */
package shop.app.quickliBusiness.Misc;

public class EventBus_Poster {

    public EventBus_Poster(String event) {
        this.event = event;
    }

    public String event;
}
