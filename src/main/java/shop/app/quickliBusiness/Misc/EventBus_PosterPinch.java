/*
 * Pairs an event string with a float scale factor, both public, mutable fields.
 */
package shop.app.quickliBusiness.Misc;

public class EventBus_PosterPinch {

    public EventBus_PosterPinch(String event, float scaleFactor) {
        this.event = event;
        this.scaleFactor = scaleFactor;
    }

    public String event;

    public float scaleFactor;
}
