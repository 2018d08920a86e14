/*
 * Collects one or more delivery packages for a store and turns them into an order through two
 * socket calls. The form's phone, house address, picked place, COD and change fields become a
 * PackageModel, and further packages come back from the add and edit screens through
 * onActivityResult into packageModelArrayList, which every later step reads. Tapping the ETA
 * layout validates the form, checks the city and COD limits, and calls requestEstimateMethod for
 * the charges. The estimate dialog's button then calls createB2BOrderDetailsMethod with the same
 * packages. The pickup is either the store from preferences or an edited location, chosen by
 * storeInfoEdited, and the order reply leads to a confirmation, recharge, service-off, sign-up or
 * toast path.
 */
package shop.app.quickliBusiness.Activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.citrus.asynch.Binduser;
import com.citrus.mobile.User;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import im.delight.android.ddp.ResultListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import shop.app.quickliBusiness.Adapters.PackageAdapter;
import shop.app.quickliBusiness.Data.PackageModel;
import shop.app.quickliBusiness.Data.UrlOfApi;
import shop.app.quickliBusiness.Misc.EditTextValidation;
import shop.app.quickliBusiness.Misc.Meteor;
import shop.app.quickliBusiness.R;

/**
 * The activity is its own click listener: onClick handles the list footer, the add-package row,
 * the place field, the ETA layout and the pickup edit icon.
 */
public class SubmitOrderDetailsDummy extends AppCompatActivity implements View.OnClickListener{

    EditText customerPhoneNo, customerGoogleAddress, customerCod, customerChange,customerAddress,address,mobile;
    RelativeLayout layoutRequestRider, layoutAddPackage,layoutOptimiseOrder;
    TextView txtAddressStore, txtStoreNumber, txtStoreName, toolbarTitle, skip;
    ImageView editPickupAddress;
    Toolbar toolbar;
    ListView listViewPackages;
    LinearLayout layoutDestinationAddress;
    private TextView txtEta;
    private static String TAG = "";
    View view;
    android.app.AlertDialog dialog;
    ArrayList<PackageModel> packageModelArrayList;
    private int eta;
    /**
     * Counts failed connection checks for the current estimate request. It is shared across
     * requests, so it is zeroed whenever a check succeeds or the retries give up; otherwise a
     * later estimate would start with fewer retries.
     */
    private int estimateAttempts = 0;
    private ProgressDialog progressServerResponse;
    /**
     * Cleared in onDestroy. The show calls and the socket reply handlers touch the progress dialog
     * only while it is true, so late replies do not reach the dialog of a finished screen.
     */
    private boolean isActivityRunning = true;
    /**
     * Each socket client in use is created on first use and then reused. It is reconnected if it
     * has dropped, and it is disconnected after its reply or in onDestroy.
     */
    Meteor mMeteor, meteorForDeliveryEstimate, meteorCreateOrder;
    /**
     * Created on the main thread inside the request methods, so their delayed runnables run there;
     * removeCallbacksAndMessages(null) cancels any pending poll.
     */
    Handler handlerForOrderEstimate, handlerCreateOrder;
    private Place place;
    private LatLng latLng;
    private View footerView;
    private double randomLocLat, randomLocLng;
    private AlertDialog alertDialog;
    SharedPreferences sharedPreferences;
    private boolean isInterCity;

    private String storePhoneNumber;
    /**
     * Request codes that onActivityResult matches together with the result codes 201 (pickup
     * edited), 111 (package added) and RESULT_OK (place picked).
     */
    private static final int EDIT_PICKUP_REQUEST = 100;
    private static final int PACKAGE_ADD_REQUEST = 101;
    private CheckBox checkBoxOptimise;
    private String pickRandomLocation;
    com.citrus.mobile.Callback callback;
    FloatingActionsMenu process;
    /**
     * Upper bound on the summed cash-to-collect of all packages, in rupees. A total equal to it
     * still passes, because the check is strictly greater than.
     */
    private static final int COD_LIMIT = 100000;
    /**
     * Package payload for order creation. createOrderPackage rebuilds it just before each send,
     * and the delayed runnable in createOrderDetails reads it.
     */
    private JSONArray jArray;

    /**
     * Returns the most recently created instance. onCreate sets it and onDestroy clears it only
     * while it still points at that screen, so callers can get null.
     */
    public static SubmitOrderDetailsDummy getInstance() {
        return submitOrderDetailsDummy;
    }

    private static SubmitOrderDetailsDummy submitOrderDetailsDummy;
    private String storeName;
    String email,phone;

    private String isRandom,
            areaStore, pickUpCity, storeCity,intercityAllowed="";
    /**
     * Drop coordinates from the launching intent. If either one is 0.0,
     * populateDefaultPackageDetails takes the picked place's latLng instead.
     */
    private double latitude = 0.0, longitude = 0.0;
    private String strStoreAreaAddress = "", strPlace = "", strLatLng = "", strDropCityName = "";
    private String phoneStore, addressStore;
    /**
     * Pickup mode flag, compared case-insensitively with "Yes". Both the "yes" set in onCreate and
     * the value returned by the pickup editor count as an edited pickup; any other value means
     * pickup from the store's saved address.
     */
    private String storeInfoEdited = "No";
    /**
     * Pickup city used for the intercity check and sent as the order's city.
     * showPopUpForConfirmation sets it, so it must run before createOrderDetails reads it.
     */
    String storeCityTemp = "";
    /**
     * Coordinates of an edited pickup, sent in place of the store's own location while
     * storeInfoEdited is "Yes".
     */
    private double randomStoreLat, randomStoreLong;
    private static final int GOOGLE_ADDRESS_REQUEST = 500;
    private static final int MAX_RECONNECT_ATTEMPTS = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // TAG is static but is set here to the runtime class name, which every log call in this
        // class uses.
        TAG = getClass().getName();
        // Extras are read before setContentView and initViews, because initViews puts strPlace
        // into the place field and eta into txtEta. Each read has its own try, so a null bundle
        // leaves that field at its default instead of aborting onCreate.
        Bundle bundle = this.getIntent().getExtras();
        try {
            strPlace = bundle.getString("destinationLocation");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            latitude = bundle.getDouble("latitude");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            longitude = bundle.getDouble("longitude");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            strDropCityName = bundle.getString("dropCityName");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            eta = bundle.getInt("eta");
        } catch (Exception e) {
            e.printStackTrace();
        }
        setContentView(R.layout.submit_orders_details);
        // initViews assigns sharedPreferences, so the preference reads below depend on it running
        // first.
        initViews();
        // One callback instance serves both the recharge pop-up and the user binding started from
        // parseDeliveryResponse.
        callback = new SubmitOrderDetailToastCallback(this);
        // The capacity of 8 matches the package cap that onClick enforces.
        packageModelArrayList = new ArrayList<>(8);
        packageModelArrayList.clear();
        phoneStore = sharedPreferences.getString("phoneStore", "");
        addressStore = sharedPreferences.getString("addressStore", "");
        areaStore = sharedPreferences.getString("areastore", "");
        storeName = sharedPreferences.getString("store_name", "");
        email = sharedPreferences.getString("email", "");
        phone = sharedPreferences.getString("phone", "");
        intercityAllowed= sharedPreferences.getString("intercityAllowed","");
        submitOrderDetailsDummy = this;

        if (bundle != null) {
            // With random pickup enabled, empty pickupAddress and pickupLocation extras mean the
            // store itself is the pickup. Otherwise an intent carrying isAbove1km supplies an
            // edited pickup.
            if (sharedPreferences.getString("randomPick", "").equalsIgnoreCase("yes")) {
                if ((bundle.getString("pickupAddress").equalsIgnoreCase("") &&
                        (bundle.getString("pickupLocation").equalsIgnoreCase("")))) {
                    strStoreAreaAddress = addressStore + "," + areaStore;
                    // The name line shows the stored phone with its first four characters dropped,
                    // inside " (+91-" and ")" after the store name.
                    txtStoreName.setText(storeName + " (+91-" + phoneStore.substring(4) + ")");
                    // The address row is hidden when either part is missing; the text set right
                    // after it is then not visible.
                    if (addressStore.equalsIgnoreCase("") || (areaStore.equalsIgnoreCase(""))) {
                        txtAddressStore.setVisibility(View.GONE);
                        storeCity = sharedPreferences.getString("city", "");
                    }
                    txtAddressStore.setText(addressStore + "," + areaStore);
                    storeCity = sharedPreferences.getString("city", "");
                    Log.i("CityName", storeCity);
                } else {
                    if (bundle.containsKey("isAbove1km")) {
                        storePhoneNumber = bundle.getString("pickupPhoneNumber");
                        txtStoreNumber.setText("(" + storePhoneNumber + ")");
                        txtStoreName.setText(bundle.getString("streetName") + " (+91-" + storePhoneNumber + ")");
                        txtAddressStore.setText(bundle.getString("pickupAddress"));
                        // pickUpCity keeps its previous value when this extra is missing or empty.
                        if ((bundle.getString("pickupCityName") != null) && (!bundle.getString("pickupCityName").equalsIgnoreCase(""))) {
                            pickUpCity = bundle.getString("pickupCityName");
                        }
                        // Marks the pickup as edited, so both requests send the phone, coordinates
                        // and place taken from these extras instead of the store's.
                        storeInfoEdited = "yes";
                        randomStoreLat = bundle.getDouble("pickupLat");
                        randomStoreLong = bundle.getDouble("pickupLong");
                        pickRandomLocation = bundle.getString("googleAddress");
                    }
                }
            } else {
                // Without random pickup, the store's saved address is the pickup.
                strStoreAreaAddress = addressStore + "," + areaStore;
                txtStoreName.setText(storeName + " (+91-" + phoneStore.substring(4) + ")");
                if (addressStore.equalsIgnoreCase("") || (areaStore.equalsIgnoreCase(""))) {
                    txtAddressStore.setVisibility(View.GONE);
                    storeCity = sharedPreferences.getString("city", "");
                }
                txtAddressStore.setText(addressStore + "," + areaStore);
                storeCity = sharedPreferences.getString("city", "");
                Log.i("CityName", storeCity);
            }
        }
    }

    /**
     * Checks the form in a fixed order and stops at the first failure, so the user sees one
     * problem at a time. Each failure shows its message, and all but the change check focus the
     * field. The phone must be exactly 10 characters after trimming, the house address must not be
     * blank, a place must be picked, and the change must be at most 5000: "5000" passes, "5000.5"
     * fails. Any failure returns false.
     */
    private boolean fieldsValid() {
        Boolean allFieldsValid = false;
        if (customerPhoneNo.getText().toString().trim().length() != 10) {
            customerPhoneNo.requestFocus();
            showAlertDialog("Phone number should be exact 10 digits");
            allFieldsValid = false;
        } else if (customerAddress.getText().toString().trim().length() == 0) {
            customerAddress.requestFocus();
            showAlertDialog("Address cannot be empty");
            allFieldsValid = false;
        } else if ((customerGoogleAddress.getText().toString().length() == 0)) {
            customerGoogleAddress.requestFocus();
            showAlertDialog("Must select Google address");
            allFieldsValid = false;
        } else if (!customerChange.getText().toString().trim().equalsIgnoreCase("")
                && (Double.valueOf(customerChange.getText().toString().trim()) > 5000)) {
            showAlertDialog("Change amount cannot be greater than ₹5000");
        }else {
            allFieldsValid = true;
        }
        return allFieldsValid;
    }

    /**
     * Binds the views and wires the listeners. It is also the only place where sharedPreferences
     * is assigned.
     */
    private void initViews() {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("");
        toolbarTitle = (TextView) findViewById(R.id.toolbar).findViewById(R.id.toolbarTitle);
        toolbarTitle.setText("New Delivery");
        editPickupAddress = (ImageView) findViewById(R.id.editPickupAddress);
        // The pickup edit icon shows unless randomPick is "no" in any case, so a missing
        // preference leaves it visible.
        if (sharedPreferences.getString("randomPick", "").equalsIgnoreCase("no"))
            editPickupAddress.setVisibility(View.GONE);
        else
            editPickupAddress.setVisibility(View.VISIBLE);
        layoutRequestRider = (RelativeLayout) findViewById(R.id.etaLayout);
        txtAddressStore = (TextView) findViewById(R.id.storeAddress);
        txtStoreName = (TextView) findViewById(R.id.storeName);
        txtStoreNumber = (TextView) findViewById(R.id.storeNumber);
        layoutAddPackage = (RelativeLayout) findViewById(R.id.layoutAddPackage);
        customerPhoneNo = (EditText) findViewById(R.id.customerMobileNumber);
        customerAddress = (EditText) findViewById(R.id.customerHouseAddress);
        customerGoogleAddress = (EditText) findViewById(R.id.customerGoogleAddress);
        customerCod = (EditText) findViewById(R.id.customerCashToCollect);
        customerChange = (EditText) findViewById(R.id.customerChangeProvided);
        try {
            // The watcher comes from EditTextValidation, built with the house address field and
            // attached to the phone field. Any exception while creating or attaching it is logged,
            // and the screen carries on without it.
            TextWatcher mTextEditorWatcher = EditTextValidation.dismissKeypad(this, customerAddress);
            customerPhoneNo.addTextChangedListener(mTextEditorWatcher);
        }catch (Exception e){
            e.printStackTrace();
        }
        // The FAB menu's recharge action opens the recharge pop-up; the overlay shows while the menu
        // is open and a tap on it collapses the menu.
        process = (FloatingActionsMenu) findViewById(R.id.process);
        ImageView imageView = (ImageView) findViewById(R.id.imageView);
        imageView.setOnClickListener(new SubmitOrderDetailImageClickListener(this, imageView));
        process.setOnFloatingActionsMenuUpdateListener(new SubmitOrderDetailMenuUpdateListener(this, imageView));
        findViewById(R.id.fabRecharge).setOnClickListener(new SubmitOrderDetailPopUpClickListener(this));
        txtEta = (TextView) findViewById(R.id.txt_eta);
        // eta was read in onCreate before this runs. Adding it to "" turns it into text, which
        // shows 0 when the extra is absent.
        txtEta.setText("" + eta);
        layoutDestinationAddress = (LinearLayout) findViewById(R.id.layoutDestinationAddress);
        listViewPackages = (ListView) findViewById(R.id.listViewOrders);
        LayoutInflater inflaterAddPackage = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The add-package row is a list footer, so it follows the last package. onClick tells it
        // apart by reference, because it has no case in the id switch.
        footerView = inflaterAddPackage.inflate(R.layout.add_package_layout, null);
        listViewPackages.addFooterView(footerView);
        footerView.setOnClickListener(this);
        // The place field never takes focus or typed input; a tap opens the place picker through
        // onClick.
        customerGoogleAddress.setFocusable(false);
        customerGoogleAddress.setClickable(true);
        if (strPlace != null && strPlace.length() > 0) {
            customerGoogleAddress.setText(strPlace);
        }
        editPickupAddress.setOnClickListener(this);
        layoutRequestRider.setOnClickListener(this);
        layoutAddPackage.setOnClickListener(this);
        customerGoogleAddress.setOnClickListener(this);
        // Consumes every touch and acts only on ACTION_UP. The COD disclaimer shows until the user
        // opts out. After that, focus, a cursor at the end and the soft keyboard are given by
        // hand, because the consumed touch no longer provides them.
        customerCod.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    boolean displayPrompt = sharedPreferences.getBoolean("reminderCODDisclaimer", true);
                    if (displayPrompt) {
                        showDialogPromptForCOD();
                    } else {
                        customerCod.requestFocus();
                        customerCod.setSelection(customerCod.getText().length());
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(customerCod, InputMethodManager.SHOW_IMPLICIT);
                    }
                }
                return true;
            }

        });
        // Sets the change field's input type on each touch: numeric while COD holds a value other
        // than "0", and TYPE_NULL otherwise. Returning false lets the normal touch handling
        // continue.
        customerChange.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if ((customerCod.getText().toString().trim().length() != 0) && (!customerCod.getText().toString().trim().equalsIgnoreCase("0"))) {
                    customerChange.setInputType(InputType.TYPE_CLASS_NUMBER);
                } else {
                    customerChange.setInputType(InputType.TYPE_NULL);

                }
                return false;
            }
        });
    }

    /**
     * Gate before any network call. It derives the pickup city and rejects intercity or over-limit
     * COD orders with a dialog. Only after that does it show progress, connect the estimate socket
     * and build the request. The pickup city is pickUpCity for an edited pickup and storeCity
     * otherwise.
     */
    private void showPopUpForConfirmation() {
        double codTotalAmount = 0;
        if (storeInfoEdited != null && (storeInfoEdited.equalsIgnoreCase("Yes"))) {
            storeCityTemp=pickUpCity;
        } else {
            storeCityTemp=storeCity;
        }
        // Reset on every attempt, so an earlier rejection does not carry over.
        isInterCity = false;
        for (int i = 0; i < packageModelArrayList.size(); i++) {
            // Both spellings of the same city are folded to "Gurugram" for the package and for
            // storeCityTemp before the comparison below. For example, store "Gurgaon" with drop
            // "Gurugram" would otherwise fail the contains test in both directions.
            if (((storeCityTemp.trim().equalsIgnoreCase("Gurugram")) || (storeCityTemp.trim().equalsIgnoreCase("Gurgaon")))
                    && ((packageModelArrayList.get(i).getDropCity().equalsIgnoreCase("Gurugram")) || (packageModelArrayList.get(i).getDropCity().equalsIgnoreCase("Gurgaon")))) {
                packageModelArrayList.get(i).setDropCity("Gurugram");
                storeCityTemp="Gurugram";
            }
            // Only stores with intercityAllowed "0" are restricted, and any package in another city
            // makes the order intercity. Cities match if either name contains the other, ignoring
            // case: "New Delhi" and "Delhi" count as the same city.
            isInterCity |= (intercityAllowed.equalsIgnoreCase("0") && (!packageModelArrayList.get(i).getDropCity().toLowerCase().contains(storeCityTemp.trim().toLowerCase())) && (!storeCityTemp.trim().toLowerCase().contains(packageModelArrayList.get(i).getDropCity().toLowerCase())));
            // cashToCollect is always a numeric string ("0" when no COD) when set by this class;
            // Double.valueOf throws on anything else. Example: 60000 + 50000 = 110000 is over
            // COD_LIMIT and is rejected.
            codTotalAmount += Double.valueOf(packageModelArrayList.get(i).getCashToCollect());
        }
        if (isInterCity) {
            showAlertDialog("Intercity orders are not allowed");
        } else if (codTotalAmount > COD_LIMIT) {
            showAlertDialog("Total COD amount cannot exceed ₹1,00,000");
        } else {
            // A progress dialog left from an earlier attempt is reused and is shown again only if
            // hidden.
            if (progressServerResponse == null) {
                progressServerResponse = new ProgressDialog(this);
                progressServerResponse.setMessage("Calculating delivery estimate...");
                if (isActivityRunning)
                    progressServerResponse.show();
            } else if (isActivityRunning && !progressServerResponse.isShowing())
                progressServerResponse.show();
            // The connect starts now, and fetchEstimateMethod checks it 3000 ms later, which gives
            // the link time to come up.
            if (meteorForDeliveryEstimate == null) {
                meteorForDeliveryEstimate = new Meteor(this, UrlOfApi.webSOcketUrl);
                meteorForDeliveryEstimate.connect();
            } else if (!meteorForDeliveryEstimate.isConnected()) {
                meteorForDeliveryEstimate.connect();
            }
            if (handlerForOrderEstimate == null) {
                handlerForOrderEstimate = new Handler();
            }
            // Each estimate entry carries the per-package fields with the key order_type. A
            // package whose put throws is left out of the array.
            JSONArray jsonArrayForOrderEstimate = new JSONArray();
            for (int i = 0; i < packageModelArrayList.size(); i++) {
                JSONObject jsonObjectForOrderEstimate = new JSONObject();
                try {
                    jsonObjectForOrderEstimate.put("destination_address", packageModelArrayList.get(i).getDestinationAddress());
                    jsonObjectForOrderEstimate.put("destination_location", packageModelArrayList.get(i).getDestinationGoogleAddress());
                    jsonObjectForOrderEstimate.put("destination_ltd", packageModelArrayList.get(i).getDestinationLat());
                    jsonObjectForOrderEstimate.put("destination_lng", packageModelArrayList.get(i).getDestinationLong());
                    jsonObjectForOrderEstimate.put("destination_phone", packageModelArrayList.get(i).getPhoneNumber());
                    jsonObjectForOrderEstimate.put("weight", packageModelArrayList.get(i).getWeight());
                    jsonObjectForOrderEstimate.put("distance", packageModelArrayList.get(i).getDistance());
                    jsonObjectForOrderEstimate.put("order_type", packageModelArrayList.get(i).getOrderType());
                    jsonObjectForOrderEstimate.put("cash_to_collect", packageModelArrayList.get(i).getCashToCollectLabel());
                    jsonObjectForOrderEstimate.put("store_billing_amount", packageModelArrayList.get(i).getCashToCollect());
                    jsonObjectForOrderEstimate.put("store_change_amount", packageModelArrayList.get(i).getChangeToGive());
                    jsonObjectForOrderEstimate.put("store_delivery_charge", packageModelArrayList.get(i).getStoreDeliveryCharge());
                    jsonObjectForOrderEstimate.put("store_distance_charge", packageModelArrayList.get(i).getStoreDistanceCharge());
                    jsonObjectForOrderEstimate.put("store_extra_charge", packageModelArrayList.get(i).getStoreExtraCharge());
                    jsonObjectForOrderEstimate.put("deliveryBoy_amount", packageModelArrayList.get(i).getDeliveryBoyAmount());
                    jsonObjectForOrderEstimate.put("drop_city", packageModelArrayList.get(i).getDropCity());
                    jsonArrayForOrderEstimate.put(jsonObjectForOrderEstimate);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            Log.d(TAG, "** ARRAY LIST--> " + packageModelArrayList.toString());
            JSONObject jsonObjectForEstimateRequest = new JSONObject();
            try {
                // The credentials from preferences go with every request; missing ones are sent as
                // empty strings.
                jsonObjectForEstimateRequest.put("store_id", sharedPreferences.getString("store_id", ""));
                jsonObjectForEstimateRequest.put("secret_key", sharedPreferences.getString("SecretKey", ""));
                // An edited pickup sends pickup_from_store "No" plus its own city, phone,
                // coordinates, place and the displayed name line. The store pickup sends
                // pickup_from_store "Yes" with just its city and the login contact number.
                if ((storeInfoEdited != null) && (storeInfoEdited.equalsIgnoreCase("Yes"))) {
                    jsonObjectForEstimateRequest.put("pickup_from_store", "No");
                    jsonObjectForEstimateRequest.put("pickup_city", pickUpCity.trim());
                    jsonObjectForEstimateRequest.put("pick_mobile", storePhoneNumber);
                    jsonObjectForEstimateRequest.put("pick_ltd", randomStoreLat);
                    jsonObjectForEstimateRequest.put("pick_lng", randomStoreLong);
                    jsonObjectForEstimateRequest.put("pick_location", pickRandomLocation);
                    jsonObjectForEstimateRequest.put("pick_address", txtStoreName.getText().toString().trim());
                } else {
                    jsonObjectForEstimateRequest.put("pickup_from_store", "Yes");
                    jsonObjectForEstimateRequest.put("pickup_city", storeCity);
                    jsonObjectForEstimateRequest.put("pick_mobile", sharedPreferences.getString("contactNoAtLogin", ""));
                }
                jsonObjectForEstimateRequest.put("allPackages", jsonArrayForOrderEstimate);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            fetchEstimateMethod(jsonObjectForEstimateRequest);
        }
    }

    /**
     * Polls every 3000 ms for the socket to connect. Attempts 1 to 3 reschedule; the 4th failure
     * gives up, so the wait is about 12 s before the toast. The counter is reset once connected
     * and on giving up.
     */
    private void fetchEstimateMethod(final JSONObject jsonObjectForEstimateRequest) {
        handlerForOrderEstimate.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (meteorForDeliveryEstimate.isConnected()) {
                    estimateAttempts = 0;
                    // The request JSON goes as a single string argument. On either reply the
                    // socket is closed and pending polls are cancelled, so no retry fires after an
                    // answer.
                    meteorForDeliveryEstimate.call("requestEstimateMethod", new Object[]{jsonObjectForEstimateRequest.toString()}, new ResultListener() {
                        @Override
                        public void onSuccess(String result) {
                            // Closing after the answer means the next estimate reconnects through
                            // showPopUpForConfirmation.
                            meteorForDeliveryEstimate.disconnect();
                            handlerForOrderEstimate.removeCallbacksAndMessages(null);
                            Log.i("ESTIMATEDRESULT", result);
                            // The package count decides whether the optimise option is offered.
                            parseAndShowEstimatedCharges(result, packageModelArrayList.size());
                            //  dismiss the progress bar
                            try {
                                if (progressServerResponse != null && isActivityRunning) {
                                    progressServerResponse.dismiss();
                                    progressServerResponse = null;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(String error, String reason, String details) {
                            meteorForDeliveryEstimate.disconnect();
                            handlerForOrderEstimate.removeCallbacksAndMessages(null);
                            //  dismiss the progress bar
                            try {
                                if (progressServerResponse != null && isActivityRunning) {
                                    progressServerResponse.dismiss();
                                    progressServerResponse = null;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            Toast.makeText(SubmitOrderDetailsDummy.this, "Internal Server Error", Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    if (++estimateAttempts > MAX_RECONNECT_ATTEMPTS) {
                        //  dismiss the progress bar
                        try {
                            progressServerResponse.dismiss();
                            progressServerResponse = null;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // stop handler
                        handlerForOrderEstimate.removeCallbacksAndMessages(null);
                        estimateAttempts = 0;
                        showToast("Failed to make a connection, please check your internet and try again!");
                    } else {
                        try {
                            // Re-posting with the same request object keeps polling every 3000 ms
                            // without rebuilding the payload.
                            fetchEstimateMethod(jsonObjectForEstimateRequest);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }, 3000);
    }

    private void showToast(String connectionFailed) {
        Toast.makeText(SubmitOrderDetailsDummy.this, connectionFailed, Toast.LENGTH_SHORT).show();
    }

    /**
     * Result of a Citrus task (the user binding on a low balance): the message, or the error when
     * there is no message.
     */
    void showToast(String success, String error) {
        Toast.makeText(SubmitOrderDetailsDummy.this, TextUtils.isEmpty(success) ? error : success, Toast.LENGTH_SHORT).show();
    }

    /**
     * The recharge pop-up shared with the main screen's Book tab.
     */
    void getPopUp() {
        RechargePopUp.show(this, callback);
    }


    /**
     * A successful reply is a JSON array of per-package charges, and the shown total is their sum.
     * Each charge arrives as a string and is parsed with Double.parseDouble. Example: one entry
     * with delivery "40" and distance "10" and another with "30" and "0" give a total of 80.0. The
     * local jArray is separate from the field used for order creation.
     */
    private void parseAndShowEstimatedCharges(String success, int size) {
        try {
            JSONArray jArray = new JSONArray(success);
            double estimate = 0.0;
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject jObjEstimates = jArray.getJSONObject(i);
                double store_delivery_charge = Double.parseDouble(jObjEstimates.getString("store_delivery_charge"));
                double store_distance_charge = Double.parseDouble(jObjEstimates.getString("store_distance_charge"));
                estimate = estimate + store_delivery_charge + store_distance_charge;
            }
            Log.d(TAG, "** ESTIMATED COSTING TOTAL--> " + estimate);
            showEstimatedChargesDialog(estimate, size);
        } catch (JSONException e) {
            // A reply that is not an array is read as a status object. It arrives escaped and
            // wrapped in quotes, so every backslash is stripped and the first and last characters
            // are cut off before parsing. Only Message is shown.
            e.printStackTrace();
            String jsonFormattedString = success.replaceAll("\\\\", "");
            String jsonResponse = jsonFormattedString.substring(1, jsonFormattedString.length() - 1);
            try {
                JSONObject jsonObject = new JSONObject(jsonResponse);
                String strStatus = jsonObject.getString("status");
                String strMessage = jsonObject.getString("Message");
                Toast.makeText(SubmitOrderDetailsDummy.this, strMessage, Toast.LENGTH_SHORT).show();
            } catch (JSONException e1) {
                e1.printStackTrace();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Stores the estimate dialog in the shared dialog and view fields, replacing the reference to
     * any validation dialog held there.
     */
    private void showEstimatedChargesDialog(double estimate, int size) {
        try {
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(SubmitOrderDetailsDummy.this);
            view = SubmitOrderDetailsDummy.this.getLayoutInflater().inflate(R.layout.layout_delivery_estimate, null);
            builder.setView(view);
            dialog = builder.create();
            dialog.show();
            TextView deliveryEstimate = (TextView) view.findViewById(R.id.delivery_estimate);
            RelativeLayout requestRider = (RelativeLayout) view.findViewById(R.id.create_request_layout);
            layoutOptimiseOrder = (RelativeLayout) view.findViewById(R.id.optimiseLayoutMain);
            // The cast truncates, so 80.75 shows as ₹80.
            deliveryEstimate.setText("₹" + (int) estimate);
            checkBoxOptimise = (CheckBox) view.findViewById(R.id.radio_optimise);
            // The optimise box starts checked and is hidden for a single package, so a one-package
            // order is always sent with isOptimised true.
            checkBoxOptimise.setChecked(true);
            if (size != 1) {
                layoutOptimiseOrder.setVisibility(View.VISIBLE);
            } else {
                layoutOptimiseOrder.setVisibility(View.GONE);
            }
            requestRider.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Order creation starts only from here, after an estimate has been shown.
                    createOrderDetails(checkBoxOptimise.isChecked());
                    dialog.dismiss();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the package payload right away, then sends it after 2000 ms, provided the socket is
     * connected by then. There is no retry here, unlike the estimate: the user is told and can
     * request again.
     */
    private void createOrderDetails(final boolean isOptimised) {
        if (progressServerResponse == null) {
            progressServerResponse = new ProgressDialog(this);
            progressServerResponse.setMessage("Creating your order");
            if (isActivityRunning)
                progressServerResponse.show();
        } else if (isActivityRunning && !progressServerResponse.isShowing())
            progressServerResponse.show();
        // The connect starts before the payload is built; the runnable checks the link 2000 ms
        // later.
        if (meteorCreateOrder == null) {
            meteorCreateOrder = new Meteor(this, UrlOfApi.webSOcketUrl);
            meteorCreateOrder.connect();
        } else if (!meteorCreateOrder.isConnected()) {
            meteorCreateOrder.connect();
        }
        if (handlerCreateOrder == null) {
            handlerCreateOrder = new Handler();
        }
        // jArray is built before the delay, so the payload reflects packageModelArrayList at the
        // moment of the tap, not at send time.
        createOrderPackage();
        handlerCreateOrder.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (meteorCreateOrder.isConnected()) {
                    // Positional arguments: store id, secret key, packages, edited-pickup flag, an
                    // empty slot, pickup phone, pickup name, place, latitude, longitude, pickup
                    // city, another empty slot, and the optimise flag as "1" or "0". For a store
                    // pickup the edited-only slots are empty strings and the phone is the login
                    // contact number. The pickup name is the name line up to its first "(": "Main
                    // Road (+91-...)" gives "Main Road " with the trailing space kept.
                    meteorCreateOrder.call("createB2BOrderDetailsMethod", new Object[]{
                            sharedPreferences.getString("store_id", ""), sharedPreferences.getString("SecretKey", ""),
                            jArray.toString(), storeInfoEdited.equalsIgnoreCase("Yes") ? "true" : "false", "",
                            storeInfoEdited.equalsIgnoreCase("Yes") ? storePhoneNumber : sharedPreferences.getString("contactNoAtLogin", ""),
                            storeInfoEdited.equalsIgnoreCase("Yes") ? txtStoreName.getText().toString().trim().split("\\(")[0] : "",
                            storeInfoEdited.equalsIgnoreCase("Yes") ? pickRandomLocation : "",
                            storeInfoEdited.equalsIgnoreCase("Yes") ? randomStoreLat : "",
                            storeInfoEdited.equalsIgnoreCase("Yes") ? randomStoreLong : "", storeCityTemp, "", isOptimised ? "1" : "0"
                    }, new ResultListener() {
                        @Override
                        public void onSuccess(String result) {
                            meteorCreateOrder.disconnect();
                            handlerCreateOrder.removeCallbacksAndMessages(null);
                            // The same unescaping as the estimate fallback: backslashes are
                            // removed and the surrounding quotes cut off before
                            // parseDeliveryResponse reads the reply.
                            String jsonFormattedString = result.replaceAll("\\\\", "");
                            String jsonResponse = jsonFormattedString.substring(1, jsonFormattedString.length() - 1);
                            parseDeliveryResponse(jsonResponse);
                            Log.i(TAG, " CREATED PACKAGE :" + result + " Formated JSON : " + jsonFormattedString);
                            //  dismiss the progress bar
                            try {
                                if (progressServerResponse != null && isActivityRunning) {
                                    progressServerResponse.dismiss();
                                    progressServerResponse = null;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(String error, String reason, String details) {
                            meteorCreateOrder.disconnect();
                            handlerCreateOrder.removeCallbacksAndMessages(null);
                            //  dismiss the progress bar
                            try {
                                if (progressServerResponse != null && isActivityRunning) {
                                    progressServerResponse.dismiss();
                                    progressServerResponse = null;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            Toast.makeText(SubmitOrderDetailsDummy.this, "Internal Server Error", Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    // A link still down after 2000 ms ends the attempt. The progress closes and a
                    // toast tells the user, and the packages stay in the list for another try.
                    if (progressServerResponse != null && isActivityRunning) {
                        progressServerResponse.dismiss();
                        progressServerResponse = null;
                    }
                    showToast("Failed to make a connection, please check your internet and try again!");
                }
            }
        }, 2000);
    }

    /**
     * Routes the order reply by status and Message; both keys are required, and a missing one
     * throws a JSONException that is only logged. Status "success" opens the confirmation screen
     * and finishes this one, "Fail" branches on the message, and any other status does nothing.
     */
    private void parseDeliveryResponse(String jsonResponse) {
        try {
            JSONObject jsonObject = new JSONObject(jsonResponse);
            String strStatus = jsonObject.getString("status");
            String strMessage = jsonObject.getString("Message");
            if (strStatus.equalsIgnoreCase("success")) {
                Intent intent = new Intent(SubmitOrderDetailsDummy.this, RequestRunnerConfirmationActivity.class);
                startActivity(intent);
                finish();
            } else if (strStatus.equalsIgnoreCase("Fail")) {
                // Low balance sends the user to recharge according to the paymentGateway
                // preference. The low-balance toast appears whatever the gateway value is,
                // including an empty or unknown one.
                if (strMessage.equalsIgnoreCase("Insufficient Delivery Balance")) {
                    try {
                        String paymentGateway = sharedPreferences.getString("paymentGateway", "");
                        if (paymentGateway.equalsIgnoreCase("Citrus")) {
                            // Without a Citrus login, the stored email and phone are used to bind
                            // the user in the background, with callback reporting the result. If
                            // either value is empty, the add-money screen opens instead, as it
                            // does for a user who is already logged in.
                            if (!User.isUserLoggedIn(this)) {
                                if ((email.equalsIgnoreCase("") || email == "") || (phone.equalsIgnoreCase("")) || phone == ""){
                                    Intent intent = new Intent(SubmitOrderDetailsDummy.this, AddMoneyActivity.class);
                                    startActivity(intent);
                                }
                                else {
                                    // not logged in with citrus yet, so log in with citrus
                                    Binduser binduser = new Binduser(this, callback);
                                    binduser.execute(email, phone);
                                }
                            } else {
                                Intent intent = new Intent(SubmitOrderDetailsDummy.this, AddMoneyActivity.class);
                                startActivity(intent);
                            }
                        } else if (paymentGateway.equalsIgnoreCase("RazorPay")) {
                            // The second gateway value opens MainActivityDummy with a boolean
                            // extra set to true.
                            Intent i = new Intent(SubmitOrderDetailsDummy.this, MainActivityDummy.class);
                            i.putExtra("statusfromrazorpay", true);
                            startActivity(i);
                        }
                        Toast.makeText(this, "Delivery balance low. Please recharge.", Toast.LENGTH_SHORT).show();
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                } else if (strMessage.equalsIgnoreCase("Quickli system off")) {
                    // The system-off message opens its info screen without finishing this one.
                    Intent i = new Intent(SubmitOrderDetailsDummy.this, QuickliOffActivity.class);
                    startActivity(i);
                } else if (strMessage.equalsIgnoreCase("Unauthorised request")) {
                    // An unauthorised reply wipes every stored preference, login data included,
                    // and restarts at sign-up in a cleared task, so back cannot return here.
                    Toast.makeText(this, "Unauthorized Request,Someone already seems to have login from this account with a different device!", Toast.LENGTH_LONG).show();
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.clear();
                    editor.commit();
                    Intent i=new Intent(SubmitOrderDetailsDummy.this,SignUpActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(i);
                    finish();
                } else {
                    Toast.makeText(SubmitOrderDetailsDummy.this, strMessage, Toast.LENGTH_SHORT).show();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the field jArray from scratch on each call, so stale packages never carry over; a
     * package whose put throws is skipped. Compared with the estimate payload, it uses the key
     * ordertype, adds store_cod_charge, random_pick and random_pickup_comment, and marks
     * random_pick "Yes" on every package when the pickup is edited.
     */
    private void createOrderPackage() {
        jArray = new JSONArray();
        for (int i = 0; i < packageModelArrayList.size(); i++) {
            JSONObject jObject = new JSONObject();
            try {
                jObject.put("destination_address", packageModelArrayList.get(i).getDestinationAddress());
                jObject.put("destination_location", packageModelArrayList.get(i).getDestinationGoogleAddress());
                jObject.put("destination_ltd", packageModelArrayList.get(i).getDestinationLat());
                jObject.put("destination_lng", packageModelArrayList.get(i).getDestinationLong());
                jObject.put("destination_phone", packageModelArrayList.get(i).getPhoneNumber());
                jObject.put("weight", packageModelArrayList.get(i).getWeight());
                jObject.put("distance", packageModelArrayList.get(i).getDistance());
                jObject.put("ordertype", packageModelArrayList.get(i).getOrderType());
                jObject.put("cash_to_collect", packageModelArrayList.get(i).getCashToCollectLabel());
                jObject.put("store_billing_amount", packageModelArrayList.get(i).getCashToCollect());
                jObject.put("store_change_amount", packageModelArrayList.get(i).getChangeToGive());
                jObject.put("store_delivery_charge", packageModelArrayList.get(i).getStoreDeliveryCharge());
                jObject.put("store_distance_charge", packageModelArrayList.get(i).getStoreDistanceCharge());
                jObject.put("store_cod_charge", packageModelArrayList.get(i).getStoreCODCharge());
                jObject.put("store_extra_charge", packageModelArrayList.get(i).getStoreExtraCharge());
                jObject.put("deliveryBoy_amount", packageModelArrayList.get(i).getDeliveryBoyAmount());
                jObject.put("drop_city", packageModelArrayList.get(i).getDropCity());
                jObject.put("random_pick", (storeInfoEdited.equalsIgnoreCase("Yes") ? "Yes" : "No"));
                jObject.put("random_pickup_comment", packageModelArrayList.get(i).getRandomPickupComment());
                jArray.put(jObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View view) {
        // The footer is matched by reference before the id switch. It opens the add screen only
        // when the list holds 1 to 7 packages, so at most 8 can be collected.
        if (view == footerView) {
            if (fieldsValid()) {
                if (packageModelArrayList.size() < 8 && (packageModelArrayList.size() != 0)) {
                    Intent intentAddPackage = new Intent(SubmitOrderDetailsDummy.this, DeliveryDetailsActivity.class);
                    startActivityForResult(intentAddPackage, PACKAGE_ADD_REQUEST);
                } else {
                    showAlertDialog("Cannot add more than 8 packages");
                }
            }
        } else {
            switch (view.getId()) {
                // When the rebuild succeeds, the list is first replaced by one package taken from
                // the form, which drops any packages already in it. The add screen then opens for
                // the next package.
                case R.id.layoutAddPackage:
                    if (fieldsValid()) {
                        if (packageModelArrayList.size() == 0 || packageModelArrayList.size() < 8) {
                            populateDefaultPackageDetails();
                            Intent intentAddPackage = new Intent(SubmitOrderDetailsDummy.this, DeliveryDetailsActivity.class);
                            startActivityForResult(intentAddPackage, PACKAGE_ADD_REQUEST);
                        } else {
                            if (packageModelArrayList.size() >= 8)
                                showAlertDialog("Cannot add more than 8 packages");
                        }
                    }
                    break;
                case R.id.customerGoogleAddress:
                    try {
                        // The bias rectangle is given as south-west then north-east corners. It
                        // ranks suggestions rather than restricting them.
                        Intent intentForGoogleAddress = new PlaceAutocomplete.IntentBuilder(PlaceAutocomplete.MODE_FULLSCREEN).setBoundsBias(new LatLngBounds(new LatLng(28.324789, 76.782479), new LatLng(28.987262, 77.698960))).build(this);
                        // The field is disabled once the picker can open, so repeated taps cannot
                        // launch it twice; onResume re-enables it.
                        customerGoogleAddress.setFocusable(false);
                        customerGoogleAddress.setClickable(false);
                        customerGoogleAddress.setEnabled(false);
                        startActivityForResult(intentForGoogleAddress, GOOGLE_ADDRESS_REQUEST);
                        break;
                    } catch (GooglePlayServicesRepairableException e) {
                        break;
                    } catch (GooglePlayServicesNotAvailableException e) {
                        e.printStackTrace();
                        break;
                    }
                case R.id.etaLayout:
                    // For zero or one package the form is re-read into the list, so edits made
                    // after picking the place are sent. With more packages the list is used as
                    // collected.
                    if (fieldsValid()) {
                        if (packageModelArrayList.size() <= 1)
                            populateDefaultPackageDetails();
                        showPopUpForConfirmation();
                    }
                    break;
                case R.id.editPickupAddress:
                    Intent intent = new Intent(this, EditPickupAddressActivity.class);
                    intent.putExtra("storeAddress", strStoreAreaAddress);
                    // An unedited pickup passes the stored phone without its first four
                    // characters, as the name line shows it; an edited pickup passes the displayed
                    // number.
                    if ((storeInfoEdited != null) && (storeInfoEdited.equalsIgnoreCase("No"))) {
                        intent.putExtra("phoneNumber", phoneStore.substring(4));
                    } else {
                        // txtStoreNumber holds "(phone)"; both parentheses are dropped.
                        intent.putExtra("phoneNumber", txtStoreNumber.getText().toString().trim().replace("(", "").replace(")", ""));
                        if (pickRandomLocation != null && pickRandomLocation.length() > 0) {
                            intent.putExtra("googlePlace", pickRandomLocation);
                        }
                        // Coordinates are passed only when both are positive, so the unset 0.0
                        // values are never sent as a location.
                        if (randomStoreLat > 0.0 && randomStoreLong > 0.0) {
                            intent.putExtra("randomLatitude", randomStoreLat);
                            intent.putExtra("randomLongitude", randomStoreLong);
                        }
                    }
                    // Start the new activity waiting results
                    startActivityForResult(intent, EDIT_PICKUP_REQUEST);
                    break;
            }
        }
    }

    /**
     * Shows the COD disclaimer. OK saves the choice with commit, then focuses the COD field and
     * asks for the keyboard. A ticked box sets reminderCODDisclaimer to false, which the COD touch
     * listener reads to skip this dialog from then on; an unticked box keeps it true.
     */
    private void showDialogPromptForCOD() {
        try {
            final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            LayoutInflater inflater = getLayoutInflater();
            final View dialogView = inflater.inflate(R.layout.custom_alert_cod, null);
            dialogBuilder.setView(dialogView);
            alertDialog = dialogBuilder.create();
            alertDialog.show();
            final Button btnOk = (Button) dialogView.findViewById(R.id.dialogBtnOk);
            final CheckBox reminderCheckBox = (CheckBox) dialogView.findViewById(R.id.checkboxRemindCOD);
            final SharedPreferences.Editor editor = sharedPreferences.edit();
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (reminderCheckBox.isChecked()) {
                        editor.putBoolean("reminderCODDisclaimer", false);
                        editor.commit();
                    } else {
                        editor.putBoolean("reminderCODDisclaimer", true);
                        editor.commit();
                    }
                    alertDialog.dismiss();
                    customerCod.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(customerCod, InputMethodManager.SHOW_IMPLICIT);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reverse-geocodes a single result synchronously on the calling thread and returns its
     * locality, or the admin area when no locality is set. It returns an empty string when there
     * is no result or the lookup throws, and null when the result has neither a locality nor an
     * admin area.
     */
    private String fetchCityName(double lat, double lng) {
        String cityName = "";
        StringBuilder sb = null;
        Geocoder geocoder = new Geocoder(this, Locale.getDefault());
        try {
            List<Address> addressList = geocoder.getFromLocation(lat, lng, 1);
            if (addressList != null && addressList.size() > 0) {
                Address address = addressList.get(0);
                sb = new StringBuilder();
                for (int i = 0; i < address.getMaxAddressLineIndex(); i++) {
                    Log.i("SampleStringAddressLine", address.getAddressLine(i) + "\n");
                    sb.append(address.getAddressLine(i)).append(", ");
                    Log.i("SampleStringLocality", address.getLocality() + "\n");
                }
                cityName = address.getLocality();
                if (cityName == null)
                    cityName = address.getAdminArea();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cityName;
    }

    /**
     * Turns the form into the single package of the one-destination flow. It clears the list
     * before adding, so a call never leaves more than one package.
     */
    private void populateDefaultPackageDetails() {
        try {
            PackageModel packageModel = new PackageModel();
            packageModel.setPhoneNumber(customerPhoneNo.getText().toString().trim());
            packageModel.setDestinationAddress(customerAddress.getText().toString().trim());
            packageModel.setDestinationGoogleAddress(customerGoogleAddress.getText().toString().trim());
            // Coordinates from the launching intent win when both are non-zero; otherwise the
            // picked place's latLng is used and the drop city is looked up from it. If no place
            // was picked either, latLng is null, the exception is caught and the list stays
            // unchanged.
            if (latitude != 0.0 && longitude != 0.0) {
                packageModel.setDestinationLat(latitude);
                packageModel.setDestinationLong(longitude);
            } else {
                packageModel.setDestinationLat(latLng.latitude);
                packageModel.setDestinationLong(latLng.longitude);
                strDropCityName = fetchCityName(latLng.latitude, latLng.longitude);
            }
            packageModel.setDropCity(strDropCityName);
            // COD that is empty or "0" is stored as "0" with label "No". Any other text is stored
            // as typed with label "Yes", so "250" gives "250" and "Yes".
            if (!customerCod.getText().toString().trim().equalsIgnoreCase("") && (!customerCod.getText().toString().trim().equalsIgnoreCase("0"))) {
                packageModel.setCashToCollect(customerCod.getText().toString());
                packageModel.setCashToCollectLabel("Yes");
            } else {
                packageModel.setCashToCollect("0");
                packageModel.setCashToCollectLabel("No");
            }
            if (!customerChange.getText().toString().trim().equalsIgnoreCase("")) {
                packageModel.setChangeToGive(customerChange.getText().toString().trim());
            } else {
                packageModel.setChangeToGive("0");
            }
            // The charge placeholders are filled in before the package is stored, since the
            // estimate request sends them.
            setStaticDataForEstimate(packageModel);
            packageModelArrayList.clear();
            packageModelArrayList.add(packageModel);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Placeholders sent in both payloads: weight, distance and every store charge as "0", and
     * order type "food". The estimate reply supplies the charges that are shown.
     */
    private void setStaticDataForEstimate(PackageModel packageModel) {
        packageModel.setWeight("0");
        packageModel.setDistance("0");
        packageModel.setOrderType("food");
        packageModel.setStoreDeliveryCharge("0");
        packageModel.setStoreDistanceCharge("0");
        packageModel.setStoreCODCharge("0");
        packageModel.setStoreExtraCharge("0");
        packageModel.setDeliveryBoyAmount("0");
    }

    /**
     * Up navigation asks for confirmation when any package exists or when the phone or house
     * address field holds text. Any other menu item is reported as handled without being passed
     * on.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        if (item.getItemId() == android.R.id.home) {
            if ((packageModelArrayList.size() > 0) || ((packageModelArrayList.size() == 0) && (customerPhoneNo.getText().toString().trim().length() > 0)) || (customerAddress.getText().toString().trim().length() > 0)) {
                showAlertOnBackPressed();
            } else {
                handled = super.onOptionsItemSelected(item);
            }
        }
        return handled;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For an edited package, the result code serves as the index into packageModelArrayList.
        // Every field is overwritten from the extras and the charges are reset to "0", then a
        // fresh adapter is set so the list shows the change.
        if (requestCode == PackageAdapter.EDIT_PACKAGE) {
            if (data != null) {
                Log.d(TAG, "ON ACTIVITY CALLED AFTER EDIT PACKAGE*****");
                packageModelArrayList.get(resultCode).setPhoneNumber(data.getStringExtra("phoneNumber"));
                // The cashToCollect and changeToGive extras are read with equalsIgnoreCase, so
                // both must be present in the result.
                if ((!data.getStringExtra("cashToCollect").equalsIgnoreCase("0")) && (!data.getStringExtra("cashToCollect").equalsIgnoreCase(""))) {
                    packageModelArrayList.get(resultCode).setCashToCollect(data.getStringExtra("cashToCollect"));
                    packageModelArrayList.get(resultCode).setCashToCollectLabel("Yes");
                } else {
                    packageModelArrayList.get(resultCode).setCashToCollect("0");
                    packageModelArrayList.get(resultCode).setCashToCollectLabel("No");
                }
                if ((!data.getStringExtra("changeToGive").equalsIgnoreCase("")) && (!data.getStringExtra("changeToGive").equalsIgnoreCase("0"))) {
                    packageModelArrayList.get(resultCode).setChangeToGive(data.getStringExtra("changeToGive"));
                } else {
                    packageModelArrayList.get(resultCode).setChangeToGive("0");
                }
                packageModelArrayList.get(resultCode).setDestinationAddress(data.getStringExtra("destinationAddress"));
                packageModelArrayList.get(resultCode).setDestinationGoogleAddress(data.getStringExtra("destinationGoogleAddress"));
                packageModelArrayList.get(resultCode).setDestinationLat(data.getDoubleExtra("destLat", 0));
                packageModelArrayList.get(resultCode).setDestinationLong(data.getDoubleExtra("destLong", 0));
                packageModelArrayList.get(resultCode).setDropCity(data.getStringExtra("cityName"));
                packageModelArrayList.get(resultCode).setWeight("0");
                packageModelArrayList.get(resultCode).setDistance("0");
                packageModelArrayList.get(resultCode).setOrderType("food");
                packageModelArrayList.get(resultCode).setStoreDeliveryCharge("0");
                packageModelArrayList.get(resultCode).setStoreDistanceCharge("0");
                packageModelArrayList.get(resultCode).setStoreCODCharge("0");
                packageModelArrayList.get(resultCode).setStoreExtraCharge("0");
                packageModelArrayList.get(resultCode).setDeliveryBoyAmount("0");
                PackageAdapter packageAdapter = new PackageAdapter(this, packageModelArrayList, "submitOrderDetails");
                listViewPackages.setAdapter(packageAdapter);
                listViewPackages.requestLayout();
                packageAdapter.notifyDataSetChanged();
            }
        }
        // Result 111 marks a package saved by the add screen. From then on the single-destination
        // block is hidden and the list is shown.
        if (requestCode == PACKAGE_ADD_REQUEST && resultCode == 111) {
            if (data != null) {
                PackageModel packageModelObj = new PackageModel();
                layoutDestinationAddress.setVisibility(View.GONE);
                listViewPackages.setVisibility(View.VISIBLE);
                try {
                    packageModelObj.setPhoneNumber(data.getStringExtra("phoneNumber"));
                } catch (NullPointerException npe) {
                    npe.printStackTrace();
                }
                if ((!data.getStringExtra("cashToCollect").equalsIgnoreCase("0")) && (!data.getStringExtra("cashToCollect").equalsIgnoreCase(""))) {
                    packageModelObj.setCashToCollect(data.getStringExtra("cashToCollect"));
                    packageModelObj.setCashToCollectLabel("Yes");
                } else {
                    packageModelObj.setCashToCollect("0");
                    packageModelObj.setCashToCollectLabel("No");
                }
                // An empty change becomes "0"; any other text, "0" included, is kept as given.
                if (data.getStringExtra("changeToGive").equalsIgnoreCase("")) {
                    packageModelObj.setChangeToGive("0");
                } else {
                    packageModelObj.setChangeToGive(data.getStringExtra("changeToGive"));
                }
                packageModelObj.setDestinationAddress(data.getStringExtra("destinationAddress"));
                packageModelObj.setDestinationGoogleAddress(data.getStringExtra("destinationGoogleAddress"));
                packageModelObj.setDestinationLat(data.getDoubleExtra("destLat", 0));
                packageModelObj.setDestinationLong(data.getDoubleExtra("destLong", 0));
                packageModelObj.setDropCity(data.getStringExtra("cityName"));
                setStaticDataForEstimate(packageModelObj);
                packageModelArrayList.add(packageModelObj);
                PackageAdapter packageAdapter = new PackageAdapter(this, packageModelArrayList, "submitOrderDetails");
                listViewPackages.setAdapter(packageAdapter);
                listViewPackages.requestLayout();
                packageAdapter.notifyDataSetChanged();
            }
        }
        // Result 201 marks an edited pickup. storeInfoEdited is taken from the result, so the
        // editor decides whether the order uses the edited pickup; missing coordinates default to
        // 0.0.
        if (requestCode == EDIT_PICKUP_REQUEST && resultCode == 201) {
            if (data != null) {
                storePhoneNumber = data.getStringExtra("pickupPhoneNumber");
                txtStoreNumber.setText("(" + storePhoneNumber + ")");
                txtStoreName.setText(data.getStringExtra("streetName") + " (+91-" + storePhoneNumber + ")");
                txtAddressStore.setText(data.getStringExtra("pickupAddress"));
                if ((data.getStringExtra("pickupCityName") != null) && (!data.getStringExtra("pickupCityName").equalsIgnoreCase(""))) {
                    pickUpCity = data.getStringExtra("pickupCityName");
                }
                storeInfoEdited = data.getStringExtra("storeInfoEdited");
                randomStoreLat = data.getDoubleExtra("pickupLat", 0.0);
                randomStoreLong = data.getDoubleExtra("pickupLong", 0.0);
                pickRandomLocation = data.getStringExtra("googleAddress");
            }
        }
        if (requestCode == GOOGLE_ADDRESS_REQUEST) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    try {
                        // The chosen place replaces the drop location. latitude and longitude are
                        // zeroed so populateDefaultPackageDetails uses latLng and looks up the
                        // city, and the field shows the place name.
                        place = PlaceAutocomplete.getPlace(this, data);
                        latLng = place.getLatLng();
                        longitude = 0.0;
                        latitude = 0.0;
                        customerGoogleAddress.setText(place.getName());
                        populateDefaultPackageDetails();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (resultCode == PlaceAutocomplete.RESULT_ERROR) {
                Toast.makeText(SubmitOrderDetailsDummy.this, "Failed to fetch location", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Set first, so reply handlers arriving during teardown leave the progress dialog alone.
        isActivityRunning = false;
        // Pending estimate and order requests end with the screen, which the static instance no
        // longer holds.
        if (handlerForOrderEstimate != null) handlerForOrderEstimate.removeCallbacksAndMessages(null);
        if (handlerCreateOrder != null) handlerCreateOrder.removeCallbacksAndMessages(null);
        if (meteorForDeliveryEstimate != null) meteorForDeliveryEstimate.disconnect();
        if (meteorCreateOrder != null) meteorCreateOrder.disconnect();
        if (submitOrderDetailsDummy == this) submitOrderDetailsDummy = null;
    }

    /**
     * Single-button validation dialog. It stores itself in the shared dialog and view fields,
     * replacing any estimate dialog reference held there.
     */
    private void showAlertDialog(String errorMesg) {
        try {
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(SubmitOrderDetailsDummy.this);
            view = SubmitOrderDetailsDummy.this.getLayoutInflater().inflate(R.layout.layout_validation_dialog, null);
            builder.setView(view);
            dialog = builder.create();
            dialog.show();
            TextView validationMesg = (TextView) view.findViewById(R.id.validation_message);
            RelativeLayout validationButton = (RelativeLayout) view.findViewById(R.id.validation);
            validationMesg.setText(errorMesg);
            validationButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // The same test as for the Up button: any package, or text in the phone or house address
        // field, makes the screen ask before leaving.
        if ((packageModelArrayList.size() > 0) || ((packageModelArrayList.size() == 0) && (customerPhoneNo.getText().toString().trim().length() > 0)) || (customerAddress.getText().toString().trim().length() > 0)) {
            showAlertOnBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * OK finishes the screen and discards what was entered; Cancel only closes the dialog. It
     * shares the alertDialog field with the COD prompt.
     */
    private void showAlertOnBackPressed() {
        try {
            final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            LayoutInflater inflater = getLayoutInflater();
            final View dialogView = inflater.inflate(R.layout.custom_alert_view, null);
            dialogBuilder.setView(dialogView);
            alertDialog = dialogBuilder.create();
            alertDialog.show();
            final TextView txtVDialogText = (TextView) dialogView.findViewById(R.id.txtVDialogText);
            txtVDialogText.setText("You have unsaved changes. Do you want to continue?");
            final Button btnOk = (Button) dialogView.findViewById(R.id.dialogBtnOk);
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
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
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Undoes the disabling done before the place picker opened. The field is otherwise kept
        // clickable, so this test passes only after the picker was launched.
        if (!customerGoogleAddress.isClickable()) {
            customerGoogleAddress.setFocusable(true);
            customerGoogleAddress.setClickable(true);
            customerGoogleAddress.setEnabled(true);
        }
    }
}
