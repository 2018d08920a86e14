package shop.app.quickliBusiness.Misc;

import android.content.Context;
import android.location.LocationManager;

/**
 * Tells whether a location can be had, that is whether the GPS or the network location provider
 * is switched on.
 */
public class GPSTracker {

    private final Context mContext;
    boolean canGetLocation = false;

    public GPSTracker(Context context) {
        this.mContext = context;
        LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        // Checked once, at construction; a provider switched on later is not seen by this
        // instance.
        canGetLocation = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public boolean canGetLocation() {
        return this.canGetLocation;
    }
}
