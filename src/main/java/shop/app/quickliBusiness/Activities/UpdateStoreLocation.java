/*
 * Tracks the device position from the GPS and network providers, shows it as "latitude,
 * longitude", and sends it to the server for the saved store when the button is tapped. onCreate
 * shows a last known fix at once and registers for updates. onLocationChanged keeps
 * currentLocation and the label current. updateLocation sends the position with the store id and
 * secret key; when the server answers "success", it saves the position to the preferences and
 * closes the screen. Updates are removed in onDestroy.
 */
package shop.app.quickliBusiness.Activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import im.delight.android.ddp.ResultListener;

import org.json.JSONException;
import org.json.JSONObject;

import shop.app.quickliBusiness.Data.UrlOfApi;
import shop.app.quickliBusiness.Misc.Meteor;
import shop.app.quickliBusiness.R;

/**
 * Sets the store's location to where the device is now: the current location from the
 * LocationManager goes to updateStoreLocationMethod and, once accepted, into the preferences.
 * The location permission is asked for at app start (SplashScreen).
 */
public class UpdateStoreLocation extends AppCompatActivity implements LocationListener {

    LocationManager locationManager;
    /**
     * Null until a fix arrives; the button refuses to send while it is null.
     */
    Location currentLocation;
    TextView currentLocationText;
    SharedPreferences sharedPreferences;
    ProgressDialog progressDialog;
    Meteor meteorForLocation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_store_location);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("Store Location");
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        currentLocationText = (TextView) findViewById(R.id.currentLocation);
        Button updateLocation = (Button) findViewById(R.id.updateLocation);
        updateLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentLocation == null) {
                    Toast.makeText(UpdateStoreLocation.this, "Unable to get your current location, please try again", Toast.LENGTH_SHORT).show();
                } else {
                    // The values are read at click time, so a fix that arrives during the request
                    // does not change what is sent.
                    updateLocation(currentLocation.getLatitude(), currentLocation.getLongitude());
                }
            }
        });
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // GPS is preferred, and the network provider's fix is used only when GPS has none. Either
        // fix is shown at once through onLocationChanged.
        Location lastKnown = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (lastKnown == null) {
            lastKnown = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        if (lastKnown != null) {
            onLocationChanged(lastKnown);
        }
        // A minimum time and distance of zero ask for every change the provider reports.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
        // SplashScreen (GPSTracker) lets the app in with only the network provider on.
        if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
        }
    }

    @Override
    protected void onDestroy() {
        // Without this the location manager would keep calling into this destroyed activity.
        locationManager.removeUpdates(this);
        super.onDestroy();
    }

    @Override
    public void onLocationChanged(Location location) {
        currentLocation = location;
        currentLocationText.setText(location.getLatitude() + ", " + location.getLongitude());
    }

    private void updateLocation(final double latitude, final double longitude) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(Constant.Alerts.PROCESSING_REQUEST);
        progressDialog.setCancelable(false);
        progressDialog.show();
        // A new connection is made per tap; Meteor queues the call until the server confirms the
        // connection.
        meteorForLocation = new Meteor(this, UrlOfApi.webSOcketUrl);
        meteorForLocation.connect();
        // Parameters are positional strings: store id, secret key, latitude, longitude. A missing
        // preference is sent as an empty string.
        meteorForLocation.call("updateStoreLocationMethod", new Object[]{sharedPreferences.getString(Constant.SharedPrefs.STORE_ID, ""),
                sharedPreferences.getString(Constant.SharedPrefs.SECRET_KEY, ""), String.valueOf(latitude), String.valueOf(longitude)}, new ResultListener() {
            @Override
            public void onSuccess(String result) {
                meteorForLocation.disconnect();
                progressDialog.dismiss();
                try {
                    JSONObject response = new JSONObject(result);
                    if (response.getString("status").equalsIgnoreCase("success")) {
                        // Kept as text: the runner screens parse them with Double.parseDouble.
                        sharedPreferences.edit().putString(Constant.SharedPrefs.LATITUDE, String.valueOf(latitude))
                                .putString(Constant.SharedPrefs.LONGITUDE, String.valueOf(longitude)).commit();
                        Toast.makeText(UpdateStoreLocation.this, "Store location updated successfully", Toast.LENGTH_SHORT).show();
                        // The screen finishes only on success; a refusal leaves it open for
                        // another try.
                        finish();
                    } else {
                        Toast.makeText(UpdateStoreLocation.this, response.optString("Message", "Please retry"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // A reply without "status" lands here with the dialog already dismissed and no
                    // message shown.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error, String reason, String details) {
                meteorForLocation.disconnect();
                progressDialog.dismiss();
                Toast.makeText(UpdateStoreLocation.this, reason + ", " + details, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
