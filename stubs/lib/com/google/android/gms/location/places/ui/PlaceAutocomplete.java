// Stand-in for Google Play services PlaceAutocomplete: IntentBuilder opens the stand-in place
// picker screen (PlacePickerActivity, where name, address and coordinates are typed in) and
// getPlace reads the picked place back from its result.
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public class PlaceAutocomplete {

    public static final int MODE_FULLSCREEN = 1;
    /** Result code of the picker when what was typed is not a place. */
    public static final int RESULT_ERROR = Activity.RESULT_FIRST_USER;

    static final String EXTRA_NAME = "place_name";
    static final String EXTRA_ADDRESS = "place_address";
    static final String EXTRA_LATITUDE = "place_latitude";
    static final String EXTRA_LONGITUDE = "place_longitude";

    /** The place in a RESULT_OK picker result, or null when the intent holds none. */
    public static Place getPlace(Context context, Intent intent) {
        if (intent == null || !intent.hasExtra(EXTRA_NAME)) {
            return null;
        }
        return new Place(intent.getStringExtra(EXTRA_NAME), intent.getStringExtra(EXTRA_ADDRESS),
                new LatLng(intent.getDoubleExtra(EXTRA_LATITUDE, 0), intent.getDoubleExtra(EXTRA_LONGITUDE, 0)));
    }

    public static class IntentBuilder {
        private LatLngBounds bounds;

        /** The stand-in picker always fills the screen, so every mode gives the same screen. */
        public IntentBuilder(int mode) {
        }

        /** The picker starts with the centre of these bounds as its coordinates. */
        public IntentBuilder setBoundsBias(LatLngBounds bounds) {
            this.bounds = bounds;
            return this;
        }

        public Intent build(Activity activity)
                throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
            Intent intent = new Intent(activity, PlacePickerActivity.class);
            // Thrown when the picker activity is not in the manifest, not when Play services is
            // absent.
            if (activity.getPackageManager().resolveActivity(intent, 0) == null) {
                throw new GooglePlayServicesNotAvailableException("PlacePickerActivity is not declared in the manifest");
            }
            if (bounds != null) {
                // Southwest (10, 20) and northeast (12, 24) start the picker at 11, 22.
                intent.putExtra(EXTRA_LATITUDE, (bounds.southwest.latitude + bounds.northeast.latitude) / 2);
                intent.putExtra(EXTRA_LONGITUDE, (bounds.southwest.longitude + bounds.northeast.longitude) / 2);
            }
            return intent;
        }
    }
}
