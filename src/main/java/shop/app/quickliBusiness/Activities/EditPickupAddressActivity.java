package shop.app.quickliBusiness.Activities;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.List;
import java.util.Locale;

import shop.app.quickliBusiness.R;

/**
 * Picking up somewhere other than the store: a contact phone, a house/street line and a place
 * picked in the place picker. Opened for result by SubmitOrderDetailsDummy, it answers 201 with the
 * pickup extras; opened by AvailableRunnersClickListener for a pickup over 1 km from the store
 * ("isAbove1km"), it goes on to SubmitOrderDetailsDummy with "isAbove1km" and the same extras.
 */
public class EditPickupAddressActivity extends AppCompatActivity {

    private static final int PICKUP_PLACE_REQUEST = 0;
    private static final int EDIT_PICKUP_RESULT = 201;

    EditText phoneNumber, streetName, googleAddress;
    TextView savePickup;
    android.app.AlertDialog dialog;
    private boolean isAbove1km;
    private String pickupAddress = "", pickupCity = "";
    private double pickupLat, pickupLong;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_pickup_address);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("");
        ((TextView) toolbar.findViewById(R.id.toolbarTitle)).setText("Pickup Address");
        phoneNumber = (EditText) findViewById(R.id.pickupPhoneNumber);
        streetName = (EditText) findViewById(R.id.pickupStreetName);
        googleAddress = (EditText) findViewById(R.id.pickupGoogleAddress);
        savePickup = (TextView) findViewById(R.id.savePickup);
        // Like the delivery forms, the place field only opens the picker.
        googleAddress.setFocusable(false);
        googleAddress.setClickable(true);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            isAbove1km = bundle.containsKey("isAbove1km");
            if (isAbove1km) {
                // The point chosen on the map; Place values come as CharSequence.
                pickupAddress = text(bundle.getCharSequence("pickupAddress"));
                googleAddress.setText(text(bundle.getCharSequence("pickupLocation")));
                pickupCity = text(bundle.getCharSequence("pickupCity"));
                pickupLat = bundle.getDouble("randomPickupLat");
                pickupLong = bundle.getDouble("randomPickupLng");
            } else {
                // The pickup as SubmitOrderDetailsDummy shows it now.
                streetName.setText(bundle.getString("storeAddress"));
                phoneNumber.setText(bundle.getString("phoneNumber"));
                if (bundle.containsKey("googlePlace")) {
                    googleAddress.setText(bundle.getString("googlePlace"));
                    pickupAddress = bundle.getString("googlePlace");
                }
                if (bundle.containsKey("randomLatitude")) {
                    pickupLat = bundle.getDouble("randomLatitude");
                    pickupLong = bundle.getDouble("randomLongitude");
                }
            }
        }

        googleAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new PlaceAutocomplete.IntentBuilder(PlaceAutocomplete.MODE_FULLSCREEN).setBoundsBias(new LatLngBounds(new LatLng(28.324789, 76.782479), new LatLng(28.987262, 77.698960)))
                            .build(EditPickupAddressActivity.this);
                    startActivityForResult(intent, PICKUP_PLACE_REQUEST);
                } catch (GooglePlayServicesRepairableException e) {
                    e.printStackTrace();
                } catch (GooglePlayServicesNotAvailableException e) {
                    e.printStackTrace();
                }
            }
        });
        savePickup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                savePickupAddress();
            }
        });
    }

    private static String text(CharSequence value) {
        return value == null ? "" : value.toString();
    }

    /**
     * Same checks and messages as the delivery forms, in the same order; the pickup city must be
     * known because the order's intercity check compares it with the drop cities.
     */
    private void savePickupAddress() {
        String strPhone = phoneNumber.getText().toString().trim();
        String strStreet = streetName.getText().toString().trim();
        String strGoogle = googleAddress.getText().toString().trim();
        if (strPhone.length() != 10) {
            phoneNumber.requestFocus();
            showAlertDialog("Phone number should be exact 10 digits");
            return;
        } else if (strStreet.equalsIgnoreCase("")) {
            streetName.requestFocus();
            showAlertDialog("Address cannot be empty");
            return;
        } else if (strGoogle.equalsIgnoreCase("")) {
            showAlertDialog("Must select Google address");
            return;
        }
        if (pickupCity.equalsIgnoreCase("")) {
            pickupCity = fetchCityName(pickupLat, pickupLong);
        }
        if (pickupCity == null || pickupCity.equalsIgnoreCase("")) {
            pickupCity = "";
            showAlertDialog("Cannot find your location. Please try an alternate location");
            return;
        }
        Intent intent = isAbove1km ? new Intent(this, SubmitOrderDetailsDummy.class) : new Intent();
        intent.putExtra("pickupPhoneNumber", strPhone);
        intent.putExtra("streetName", strStreet);
        intent.putExtra("pickupAddress", pickupAddress.equalsIgnoreCase("") ? strGoogle : pickupAddress);
        intent.putExtra("pickupCityName", pickupCity);
        intent.putExtra("storeInfoEdited", "yes");
        intent.putExtra("googleAddress", strGoogle);
        intent.putExtra("pickupLat", pickupLat);
        intent.putExtra("pickupLong", pickupLong);
        if (isAbove1km) {
            intent.putExtra("isAbove1km", "yes");
            intent.putExtra("pickupLocation", strGoogle);
            startActivity(intent);
        } else {
            setResult(EDIT_PICKUP_RESULT, intent);
        }
        finish();
    }

    /**
     * Locality of the first geocoder match, else its admin area; "" when there is none.
     */
    private String fetchCityName(double lat, double lng) {
        String cityName = "";
        try {
            List<Address> addresses = new Geocoder(this, Locale.getDefault()).getFromLocation(lat, lng, 1);
            if (addresses != null && addresses.size() > 0) {
                cityName = addresses.get(0).getLocality();
                if (cityName == null)
                    cityName = addresses.get(0).getAdminArea();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cityName;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICKUP_PLACE_REQUEST) {
            if (resultCode == RESULT_OK) {
                Place place = PlaceAutocomplete.getPlace(this, data);
                pickupLat = place.getLatLng().latitude;
                pickupLong = place.getLatLng().longitude;
                pickupAddress = text(place.getAddress());
                googleAddress.setText(place.getName());
                // A new place needs its own city.
                pickupCity = fetchCityName(pickupLat, pickupLong);
            } else if (resultCode == PlaceAutocomplete.RESULT_ERROR) {
                Toast.makeText(this, "Failed to fetch location", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void showAlertDialog(String errorMessage) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.layout_validation_dialog, null);
        builder.setView(view);
        dialog = builder.create();
        dialog.show();
        ((TextView) view.findViewById(R.id.validation_message)).setText(errorMessage);
        ((RelativeLayout) view.findViewById(R.id.validation)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
