/*
 * Wraps one public event string, the same shape as EventBus_Poster.
 */
package shop.app.quickliBusiness.Misc;

public class EventBus_PosterZoom {

    public EventBus_PosterZoom(String event) {
        this.event = event;
    }

    public String event;
}
