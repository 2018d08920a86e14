/*
 * Builds the booking form from the store's saved coordinates and address, then lets the user pick
 * a destination and a pickup place through the full-screen Places autocomplete. Both text views
 * open the same picker under different request codes, and onActivityResult routes each returned
 * place into its own field pair and label by that code. The book button gets an
 * AvailableRunnersClickListener built with this fragment; the package-visible fields and the
 * helpers validateFields, fetchCityName and showAlertMessage are what that listener can reach.
 */
package shop.app.quickliBusiness.Activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;
import java.util.Locale;

import shop.app.quickliBusiness.R;

/**
 * Booking screen for stores with random pickup: a destination and, optionally, a pickup place
 * other than the store, each chosen in the place picker. Without a chosen pickup the store itself
 * is the pickup point.
 */
public class AvailableRunnersFragment extends Fragment {

    /**
     * Request codes that tell the two picker results apart in onActivityResult.
     */
    private static final int PICKUP_REQUEST = 1, DESTINATION_REQUEST = 2;

    SharedPreferences sharedPreferences;
    /**
     * The chosen destination and its coordinates.
     */
    Place place;
    LatLng ltn;
    /**
     * The chosen pickup place, null while the store is the pickup.
     */
    Place placePickup;
    LatLng ltnPickup;
    /**
     * The default pickup point (the store) and its address parts.
     */
    LatLng latLngCamera;
    String mAddressOutput, mAreaOutput, mCityOutput;
    TextView txtPickup, txtDestination;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_available_runners, container, false);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Coordinates are stored as strings; missing ones default to "0", giving (0.0, 0.0), and a
        // stored non-number makes parseDouble throw.
        latLngCamera = new LatLng(Double.parseDouble(sharedPreferences.getString(Constant.SharedPrefs.LATITUDE, "0")),
                Double.parseDouble(sharedPreferences.getString(Constant.SharedPrefs.LONGITUDE, "0")));
        mAddressOutput = sharedPreferences.getString(Constant.SharedPrefs.ADDRESS_STORE, "");
        mAreaOutput = sharedPreferences.getString(Constant.SharedPrefs.AREA_STORE, "");
        mCityOutput = sharedPreferences.getString(Constant.SharedPrefs.CITY, "");

        txtPickup = (TextView) view.findViewById(R.id.pickupPlace);
        txtDestination = (TextView) view.findViewById(R.id.destinationPlace);
        txtPickup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPlacePicker(PICKUP_REQUEST);
            }
        });
        txtDestination.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPlacePicker(DESTINATION_REQUEST);
            }
        });
        view.findViewById(R.id.bookRunner).setOnClickListener(new AvailableRunnersClickListener(this));
        return view;
    }

    /**
     * Any exception from building or starting the picker is only printed, so the tap then shows
     * nothing.
     */
    private void openPlacePicker(int requestCode) {
        try {
            startActivityForResult(new PlaceAutocomplete.IntentBuilder(PlaceAutocomplete.MODE_FULLSCREEN).build(getActivity()), requestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker, or a result without a place, leaves the fields and labels as they
        // were; getPlace is read again below from the same intent.
        if (resultCode != Activity.RESULT_OK || PlaceAutocomplete.getPlace(getActivity(), data) == null) {
            return;
        }
        Place picked = PlaceAutocomplete.getPlace(getActivity(), data);
        // Request codes other than the two constants change nothing.
        if (requestCode == DESTINATION_REQUEST) {
            place = picked;
            ltn = picked.getLatLng();
            txtDestination.setText(picked.getName());
        } else if (requestCode == PICKUP_REQUEST) {
            placePickup = picked;
            ltnPickup = picked.getLatLng();
            txtPickup.setText(picked.getName());
        }
    }

    /**
     * A destination must be chosen before booking.
     */
    boolean validateFields() {
        // The destination and its coordinates are both required; the pickup fields are not
        // checked.
        return place != null && ltn != null;
    }

    /**
     * Locality of the first geocoder match, or its admin area; "" when there is none.
     */
    String fetchCityName(double lat, double lng) {
        String cityName = "";
        try {
            // Asks for at most one match; Geocoder.getFromLocation is synchronous and blocks the
            // calling thread.
            List<Address> addressList = new Geocoder(getActivity(), Locale.getDefault()).getFromLocation(lat, lng, 1);
            if (addressList != null && addressList.size() > 0) {
                cityName = addressList.get(0).getLocality();
                // If the admin area is null as well, null is returned rather than "".
                if (cityName == null)
                    cityName = addressList.get(0).getAdminArea();
            }
        } catch (Exception e) {
            // Geocoder I/O errors end here and leave "" as the result.
            e.printStackTrace();
        }
        return cityName;
    }

    void showAlertMessage(String message) {
        // The OK button has no listener; it only closes the dialog.
        new AlertDialog.Builder(getActivity()).setMessage(message).setPositiveButton("OK", null).show();
    }
}
