/*
 * Collects the details of one delivery package (phone number, street address, cash to collect,
 * change to give, and a place chosen from Places autocomplete) and returns them to the caller as a
 * result intent. onCreate sets up the views and, when the launching extras carry a PackageModel
 * and no "isPackageAddedAfterEdit" key, prefills the fields from it. Tapping save runs
 * fetchValuesFromViews, which validates the input, adds coordinates and a city from either a fresh
 * pick or the prefilled model, then sets the result and finishes. Back and up navigation ask for
 * confirmation whenever any field holds text, and a disclaimer dialog on the cash field keeps
 * appearing until its checkbox is ticked, tracked in default SharedPreferences.
 */
package shop.app.quickliBusiness.Activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import shop.app.quickliBusiness.Data.PackageModel;
import shop.app.quickliBusiness.Misc.EditTextValidation;
import shop.app.quickliBusiness.R;

public class DeliveryDetailsActivity extends AppCompatActivity {

    EditText phoneNumber, streetName, cashToCollect, changeProvided,tvGoogleAddress;
    TextView createPackage;
    ImageView imgGoogle;
    Bundle bundle;
    /**
     * Set only by onActivityResult after a successful pick, together with latLng; a non-null value
     * tells fetchValuesFromViews to use the fresh pick rather than the prefilled model.
     */
    Place place;
    LatLng latLng;
    SharedPreferences sharedPreferences;
    /**
     * Shared by the unsaved-changes and disclaimer dialogs, so it always holds whichever of them
     * was created last.
     */
    private AlertDialog alertDialog;
    Toolbar toolbar;
    private TextView tvToolbarTitle;

    /**
     * Result code used when the screen was not prefilled, i.e. when position is still -1.
     */
    private static final int EDIT_PACKAGE_RESULT = 111;
    private PackageModel packageModel;
    /**
     * Stays -1 unless setValuesIntoViews runs; any value of 0 or more is returned as the result
     * code so the caller can tell which item was edited.
     */
    private int position = -1;
    android.app.AlertDialog dialog;
    private View view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_delivery_details);

        initViews();

         // Kept as a field because fetchValuesFromViews reads its "isPackageAddedAfterEdit" and
         // "deliveryId" entries again when building the result.
         bundle = getIntent().getExtras();
        // When the flag key is present nothing is prefilled and packageModel stays null, so the
        // Google address can then only come from the picker.
        if (bundle != null && !bundle.containsKey("isPackageAddedAfterEdit")) {

            setValuesIntoViews(bundle);

        }
        createPackage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fetchValuesFromViews();
            }


        });

        tvGoogleAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The bounds bias ranks suggestions inside the rectangle given by the two
                    // corner points first. If Play services cannot be used, the exception is
                    // swallowed and the field stays enabled.
                    Intent intent = new PlaceAutocomplete.IntentBuilder(PlaceAutocomplete.MODE_FULLSCREEN).setBoundsBias(new LatLngBounds(new LatLng(28.324789, 76.782479), new LatLng(28.987262, 77.698960)))
                            .build(DeliveryDetailsActivity.this);
                    // Disabled once the picker can open so a second tap cannot start another
                    // autocomplete screen; onResume turns it back on once the activity is visible
                    // again.
                    tvGoogleAddress.setEnabled(false);
                    tvGoogleAddress.setClickable(false);
                    startActivityForResult(intent, 0);
                } catch (GooglePlayServicesRepairableException e) {
                } catch (GooglePlayServicesNotAvailableException e) {
                    e.printStackTrace();

                }
            }
        });
    }

    private void setValuesIntoViews(Bundle b) {

        packageModel = (PackageModel) b.getSerializable("packageModel");
        // Bundle.getInt returns 0 when the key is missing, so any prefilled screen ends up with a
        // position of at least 0 unless a negative value was passed.
        position = b.getInt("resultCode");
        phoneNumber.setText(packageModel.getPhoneNumber());
        streetName.setText(packageModel.getDestinationAddress());
        cashToCollect.setText(packageModel.getCashToCollect());
        changeProvided.setText(packageModel.getChangeToGive());
        tvGoogleAddress.setText(packageModel.getDestinationGoogleAddress());
    }


    private void fetchValuesFromViews() {

        String strPhoneNumber = phoneNumber.getText().toString().trim();
        String strStreetName = streetName.getText().toString().trim();
        String strCashToCollect = cashToCollect.getText().toString().trim();
        String strChangeProvided = changeProvided.getText().toString().trim();
        String destinationAddress = tvGoogleAddress.getText().toString().trim();

        // Only the trimmed length is checked: "98765" (5 characters) fails, while any 10-character
        // entry passes this step. The branches run in order and stop at the first failure.
        if (strPhoneNumber.length() != 10) {
            phoneNumber.requestFocus();
            showAlertDialog("Phone number should be exact 10 digits");

        } else if (strStreetName.equalsIgnoreCase("")) {

            streetName.requestFocus();
            showAlertDialog("Address cannot be empty");

        }else if (destinationAddress.equalsIgnoreCase("")) {

            tvGoogleAddress.requestFocus();
            showAlertDialog("Must select Google address");

        }else if(!strChangeProvided.equalsIgnoreCase("") &&  (Double.valueOf(strChangeProvided)) > 5000){

            showAlertDialog("Change amount cannot be greater than ₹5000");

        } else {


            // populating values into intent object

            Intent intent = new Intent();
            intent.putExtra("phoneNumber", strPhoneNumber);
            intent.putExtra("destinationAddress", strStreetName);
            intent.putExtra("cashToCollect", strCashToCollect);
            intent.putExtra("changeToGive", strChangeProvided);

            // Any stored value other than "yes" (case ignored) is returned as "no"; when the key
            // is absent, no flag is added at all.
            if (bundle!=null && bundle.containsKey("isPackageAddedAfterEdit")){

                if (bundle.getString("isPackageAddedAfterEdit").equalsIgnoreCase("yes")){
                    intent.putExtra("isPackageAddedAfterEdit", "yes");
                }else {
                    intent.putExtra("isPackageAddedAfterEdit", "no");
            }
            }

            if (bundle!=null && bundle.containsKey("deliveryId")){

                   intent.putExtra("deliveryId", bundle.getString("deliveryId"));
            }



            // latLng was set in the same step as place, so it is non-null here.
            if (place != null) {

                intent.putExtra("destinationGoogleAddress", place.getName());
                intent.putExtra("destLat", latLng.latitude);
                intent.putExtra("destLong", latLng.longitude);

                // A city is required. If reverse geocoding yields none, the user sees an error and
                // the method returns without setting a result, leaving the screen open so another
                // place can be picked.
                String cityName= fetchCityName(latLng.latitude, latLng.longitude);
                if(cityName!=null && !cityName.equalsIgnoreCase("")){
                    intent.putExtra("cityName", cityName);

                }else {

                    showAlertDialog("Cannot find your location. Please try an alternate location");
                    return;
                }




                if (position >= 0) {

                    setResult(position, intent);

                } else {

                    setResult(EDIT_PACKAGE_RESULT, intent);


                }
                finish();
            }else {

                // Reaching here means no place was picked this session. The address field can only
                // be filled by the picker or by prefilling, and validation rejected an empty one,
                // so its text came from packageModel; the model's stored coordinates and city are
                // returned unchanged.
                intent.putExtra("destinationGoogleAddress", packageModel.getDestinationGoogleAddress());
                intent.putExtra("destLat", packageModel.getDestinationLat());
                intent.putExtra("destLong", packageModel.getDestinationLong());
                intent.putExtra("cityName", packageModel.getDropCity());
                if (position >= 0) {

                    setResult(position, intent);

                } else {

                    setResult(EDIT_PACKAGE_RESULT, intent);

                }
                finish();
            }


        }

    }

    private void initViews() {

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        // Default preferences hold the "reminderCODDisclaimer" flag read by the cash field's touch
        // handler.
        sharedPreferences= PreferenceManager.getDefaultSharedPreferences(this);

        phoneNumber = (EditText) findViewById(R.id.customerMobileNumber);
        streetName = (EditText) findViewById(R.id.customerHouseAddress);
        cashToCollect = (EditText) findViewById(R.id.customerCashToCollect);
        changeProvided = (EditText) findViewById(R.id.customerChangeProvided);
        imgGoogle = (ImageView) findViewById(R.id.place_autocomplete_powered_by_google);
        createPackage = (TextView) findViewById(R.id.savePackage);
        tvGoogleAddress = (EditText) findViewById(R.id.customerGoogleAddress);
        TextWatcher mTextEditorWatcher = null;
        try {
            // The watcher built by EditTextValidation for streetName is attached to the phone
            // field. Any exception is only logged, and setup continues without the watcher.
            mTextEditorWatcher = EditTextValidation.dismissKeypad(this,streetName);
            phoneNumber.addTextChangedListener(mTextEditorWatcher);

        }
        catch (Exception e){
            e.printStackTrace();
        }

        // Not focusable, so the keyboard never opens for it; taps reach the click listener that
        // launches the picker instead.
        tvGoogleAddress.setFocusable(false);
        tvGoogleAddress.setClickable(true);
        // The picked place is not kept when the screen is recreated, so neither is its name.
        tvGoogleAddress.setSaveEnabled(false);


        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The action bar title is blanked so only the custom toolbarTitle text shows, and the up
        // arrow routes through onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("");
        tvToolbarTitle = (TextView) findViewById(R.id.toolbar).findViewById(R.id.toolbarTitle);
        tvToolbarTitle.setText("Package Details");


        cashToCollect.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Acts only on finger release. Because the listener returns true for every event,
                // the default focus handling never runs, so focus, cursor position and keyboard
                // are set by hand in the else branch.
                if(event.getAction() == MotionEvent.ACTION_UP)
                {
                    // The preference defaults to true, so the disclaimer is shown on every tap
                    // until the dialog stores false.
                    if(sharedPreferences.getBoolean("reminderCODDisclaimer", true)){
                        showDialogPromptForCOD();
                    }
                    else {
                        cashToCollect.requestFocus();
                        cashToCollect.setSelection(cashToCollect.getText().length());
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(cashToCollect, InputMethodManager.SHOW_IMPLICIT);
                    }
                }
                return true;
            }
        });

        // change can only be entered when there is cash to collect
        changeProvided.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
               // Only an empty field or the exact text "0" blocks input. "0.0" or "00" count as an
               // amount, so change stays editable.
               if(cashToCollect.getText().toString().trim().length()==0
                       || cashToCollect.getText().toString().trim().equalsIgnoreCase("0")){
                   changeProvided.setInputType(InputType.TYPE_NULL);
               }else {
                   changeProvided.setInputType(InputType.TYPE_CLASS_NUMBER);
               }
                // Returning false lets normal touch handling continue with the input type just
                // chosen, so the keyboard appears only for TYPE_CLASS_NUMBER.
                return false;
            }
        });
    }

    /**
     * Reverse geocodes one result and returns its locality, falling back to the admin area when
     * locality is null. It returns "" when there is no result or when any exception occurs, and
     * can return null if both values are null; the caller treats both cases as failure.
     */
    private String fetchCityName(double latitude, double longitude) {
        String cityName="";
        Geocoder geocoder = new Geocoder(this, Locale.getDefault());
        try {

            List<Address> addresses = geocoder.getFromLocation(latitude,longitude, 1);
            if (addresses != null && addresses.size() > 0 ) {
                Address address = addresses.get(0);
                StringBuilder sb = new StringBuilder();

                // The loop only logs the address lines; the builder's contents are not used for
                // the result.
                for (int i = 0; i < address.getMaxAddressLineIndex(); i++) {
                    Log.i("SampleStringAddressLine", address.getAddressLine(i)+ "\n");
                    sb.append(address.getAddressLine(i)).append(", ");
                    Log.i("SampleStringLocality", address.getLocality()+ "\n");

                }
                cityName =  address.getLocality();
                if(cityName==null){
                    cityName=address.getAdminArea();
                }

            }

        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e){
            e.printStackTrace();
        }

        return cityName;

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 matches the picker launch. A cancelled pick changes nothing, so any
        // earlier place and text stay as they were.
        if (requestCode == 0) {
            if (resultCode == RESULT_OK) {
                place = PlaceAutocomplete.getPlace(DeliveryDetailsActivity.this, data);
                latLng = place.getLatLng();
                tvGoogleAddress.setText(place.getName());
                // Moves focus to the next field to fill after a place is chosen.
                cashToCollect.requestFocus();

            } else if (resultCode == PlaceAutocomplete.RESULT_ERROR) {
                Toast.makeText(DeliveryDetailsActivity.this, "Failed to fetch location", Toast.LENGTH_SHORT).show();


            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // Uses the same all-fields-empty test as onBackPressed. The method returns true for every
        // item, so no menu selection reaches the superclass.
        if (id == android.R.id.home) {
            if(phoneNumber.getText().toString().trim().length()<=0 && streetName.getText().toString().trim().length()<=0
                    && cashToCollect.getText().toString().trim().length()<=0 && changeProvided.getText().toString().trim().length()<=0
                    && tvGoogleAddress.getText().toString().trim().length()<=0) {
                onBackPressed();
            }
            else{
                showAlertOnBackPressed();
            }

        }
        return true;

    }


    /**
     * Each call inflates and shows a new dialog and replaces the dialog and view fields. The OK
     * area dismisses whatever dialog the field holds when it is clicked. Any exception is logged
     * and no message appears.
     */
    private void showAlertDialog(String errorMessage){

        try {
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
            view = getLayoutInflater().inflate(R.layout.layout_validation_dialog, null);
            builder.setView(view);
            dialog = builder.create();
            dialog.show();
            TextView validationMesg = (TextView) view.findViewById(R.id.validation_message);
            RelativeLayout validationButton = (RelativeLayout) view.findViewById(R.id.validation);
            validationMesg.setText(errorMessage);

            validationButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();

                }
            });
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Trimmed text is compared, so fields holding only spaces count as empty and back proceeds
        // without a prompt.
        if(phoneNumber.getText().toString().trim().length()<=0 && streetName.getText().toString().trim().length()<=0
                && cashToCollect.getText().toString().trim().length()<=0 && changeProvided.getText().toString().trim().length()<=0
                && tvGoogleAddress.getText().toString().trim().length()<=0) {
            super.onBackPressed();
        }
        else{
                showAlertOnBackPressed();
        }
    }

    private void showAlertOnBackPressed(){
        try {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            View dialogView = getLayoutInflater().inflate(R.layout.custom_alert_view, null);
            dialogBuilder.setView(dialogView);
            alertDialog = dialogBuilder.create();
            alertDialog.show();
            TextView alertText = (TextView) dialogView.findViewById(R.id.txtVDialogText);
            alertText.setText("You have unsaved changes. Do you want to continue?");
            Button btnOk = (Button) dialogView.findViewById(R.id.dialogBtnOk);
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                    // Finishes without calling setResult, so the caller receives the default
                    // cancelled result and the entered values are discarded.
                    finish();
                }
            });
            Button btnCancel = (Button) dialogView.findViewById(R.id.dialogBtnCancel);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * OK dismisses the dialog, focuses the cash field with the keyboard, and saves the reminder
     * flag. A ticked checkbox stores false and stops future prompts; otherwise true is stored and
     * the prompt returns on the next tap.
     */
    private void showDialogPromptForCOD(){

        try {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            View dialogView = getLayoutInflater().inflate(R.layout.custom_alert_cod, null);
            dialogBuilder.setView(dialogView);
            alertDialog = dialogBuilder.create();
            alertDialog.show();
            Button btnOk = (Button) dialogView.findViewById(R.id.dialogBtnOk);
            final CheckBox reminderCheckBox = (CheckBox) dialogView.findViewById(R.id.checkboxRemindCOD);
            final SharedPreferences.Editor editor = sharedPreferences.edit();
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    alertDialog.dismiss();

                    cashToCollect.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(cashToCollect, InputMethodManager.SHOW_IMPLICIT);

                    if (reminderCheckBox.isChecked()) {
                        editor.putBoolean("reminderCODDisclaimer", false);
                        // commit writes synchronously, so the next touch on the cash field already
                        // sees the new value.
                        editor.commit();
                    } else {
                       editor.putBoolean("reminderCODDisclaimer", true);
                       editor.commit();
                       }

                }

            });
        }
        catch (Exception e){
            e.printStackTrace();
        }

    }
    @Override
    protected void onResume() {
        super.onResume();
        // The picker's click handler is the only code that clears clickable, so this check
        // re-enables the field only after a launch. Other resumes leave it untouched.
        if(!tvGoogleAddress.isClickable()){
            tvGoogleAddress.setEnabled(true);
            tvGoogleAddress.setClickable(true);
        }
    }

}
