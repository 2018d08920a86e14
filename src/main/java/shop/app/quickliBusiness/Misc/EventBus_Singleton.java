/*
 * Exposes one Otto Bus, created at class load; the private constructor blocks instantiation.
 */
package shop.app.quickliBusiness.Misc;

import com.squareup.otto.Bus;

public final class EventBus_Singleton {
    private static final Bus BUS = new Bus();

    public static Bus getInstance() {
        return BUS;
    }

    private EventBus_Singleton() {
    }
}
