/*
 * Lets a store edit the packages of a placed delivery order before pickup, then re-prices and
 * resubmits the order over DDP websocket connections. The package list arrives in the launching
 * intent's extras, is sorted by sequence number and shown through an adapter with a footer row for
 * adding packages. Edits and additions come back through onActivityResult and mark the order as
 * changed, so leaving the screen asks for confirmation. Tapping the update layout validates the
 * order, fetches an estimate on one socket and, from the estimate dialog, sends
 * editOrderPackageMethod on a second socket. A third socket, opened in onCreate, keeps
 * intercityAllowed in step with the server's business options.
 */
package shop.app.quickliBusiness.Activities;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.citrus.asynch.Binduser;
import com.citrus.mobile.Callback;
import com.citrus.mobile.User;

import im.delight.android.ddp.MeteorCallback;
import im.delight.android.ddp.ResultListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import shop.app.quickliBusiness.Adapters.PackageForEditAdapter;
import shop.app.quickliBusiness.Data.PackageModel;
import shop.app.quickliBusiness.Data.UrlOfApi;
import shop.app.quickliBusiness.Misc.Meteor;
import shop.app.quickliBusiness.R;

public class EditPackageBeforePickActivity extends AppCompatActivity implements View.OnClickListener, MeteorCallback {


    private RelativeLayout layoutUpdateOrder;
    private CheckBox checkBoxOptimise;
    /**
     * intercityAllowed starts from preferences and is overwritten by the business_options
     * subscription; only the value "0" blocks intercity orders in showConfirmation.
     */
    private String intercityAllowed, email, phone;
    /**
     * Recomputed from false on every confirmation, so an earlier intercity result never sticks.
     */
    private boolean isInterCity;
    Bundle bundle;
    ImageView imgCallRunner;
    //handlers
    private Handler handlerForOrderEstimate;
    /**
     * Counts consecutive estimate ticks that found the socket disconnected; compared against
     * MAX_RECONNECT_ATTEMPTS.
     */
    private int estimateAttempts = 0;
    private Handler handlerCreateOrder;
    private Meteor meteorForDeliveryEstimate;
    /**
     * Request code for DeliveryDetailsActivity; a new package is accepted only when it returns
     * with result code 111.
     */
    private final static int PACKAGE_ADD_REQUEST = 101;
    private SharedPreferences sharedPreferences;
    private Meteor meteorCreateOrder;
    private ProgressDialog progressServerResponse;
    private Callback callback;
    private Toolbar toolbar;
    private TextView toolbarTitle;
    private View footerView;
    /**
     * Shared by the estimate dialog and the validation dialog, so it always holds whichever was
     * created last.
     */
    private android.app.AlertDialog dialog;
    private View view;
    private TextView txtStoreName, txtStoreNumber, txtAddressStore;
    /**
     * "Yes" for a pickup away from the store, "No" for store pickup; set only by
     * populateViewFromBundle and read when building both requests.
     */
    private String isRandom;
    private ListView listViewPackages;
    /**
     * The single list every method reads and mutates: edits change items in place, additions
     * append, and the adapter is rebuilt over it.
     */
    ArrayList<PackageModel> packageModelArrayList;
    private AlertDialog alertDialog;
    /**
     * Filled by createOrderPackage just before the delayed editOrderPackageMethod call serializes
     * it.
     */
    private JSONArray jArray;
    /**
     * Cleared in onDestroy; guards every show and dismiss of the progress dialog so no dialog is
     * touched after the window is gone.
     */
    private boolean isActivityRunning = true;
    Meteor meteorForGOPublisher;
    private static final int MAX_RECONNECT_ATTEMPTS = 3;
    String result = "";
    /**
     * Holds what the first subscribe call returned; onConnect reuses it on reconnects, and
     * onDestroy clears it.
     */
    String subsIdForGO = null;
    /**
     * Set by any activity result; decides whether back and home ask before discarding changes.
     */
    Boolean isOrderEditedAfterPlacing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_package_before_pick);

        // initViews must run first, because it loads sharedPreferences, which initValues and the
        // request builders read.
        initViews();
        initValues();
        // The options socket connects before the bundle is read; onConnect subscribes as soon as
        // the connection is up.
        initialiseMeteor();

        bundle = getIntent().getExtras();
        if (bundle != null) {
            populateViewFromBundle(bundle);
        }

    }


    private void initialiseMeteor() {
        meteorForGOPublisher = new Meteor(this, UrlOfApi.webSOcketUrl);
        meteorForGOPublisher.addCallback(this);
        meteorForGOPublisher.connect();

    }

    private void initValues() {
        email = sharedPreferences.getString("email", "");
        phone = sharedPreferences.getString("phone", "");
        intercityAllowed = sharedPreferences.getString("intercityAllowed", "");
        // Reports the Citrus binding started on a low balance, as the order form does.
        callback = new Callback() {
            @Override
            public void onTaskexecuted(String success, String error) {
                Toast.makeText(EditPackageBeforePickActivity.this, TextUtils.isEmpty(success) ? error : success, Toast.LENGTH_SHORT).show();
            }
        };
    }

    private void populateViewFromBundle(Bundle bundle) {

        // The list must be non-empty, since package 0 supplies the accepted time, random flag and
        // pickup details for the whole order.
        packageModelArrayList = (ArrayList) bundle.get("packageModelArrayList");

        // A non-empty accepted time on package 0 means a rider has taken the order, so the
        // call-rider button is shown.
        if (!packageModelArrayList.get(0).getAcceptedTime().equalsIgnoreCase("")){
            imgCallRunner.setVisibility(View.VISIBLE);
            imgCallRunner.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // The number comes from the bundle's dbNumber extra.
                    Intent intentCall = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + bundle.getString("dbNumber")));
                    if (ActivityCompat.checkSelfPermission(EditPackageBeforePickActivity.this, Manifest.permission.CALL_PHONE)
                            != PackageManager.PERMISSION_GRANTED) {
                        // Without CALL_PHONE the call is not placed; permission is requested with
                        // code 9100 and, once granted, the user must tap again.
                        ActivityCompat.requestPermissions(EditPackageBeforePickActivity.this, new String[]{Manifest.permission.CALL_PHONE}, 9100);
                    } else {
                        startActivity(intentCall);
                    }
                }
            });
        }


        // Store pickup shows the stored store name with package 0's phone; a random pickup shows
        // the pickup address in both text views.
        if (packageModelArrayList.get(0).getIsRandom().equalsIgnoreCase("false")) {
            txtStoreName.setText(sharedPreferences.getString("store_name", "")
                    + " (" + packageModelArrayList.get(0).getPickupPhone() + ")");
            txtAddressStore.setText(packageModelArrayList.get(0).getPickupAddress());
            isRandom = "No";
        } else {
            txtStoreName.setText(packageModelArrayList.get(0)
                    .getPickupAddress() + " (" + packageModelArrayList.get(0).getPickupPhone() + ")");
            txtAddressStore.setText(packageModelArrayList.get(0).getPickupAddress());
            isRandom = "Yes";
        }

        // Sequence numbers are parsed as integers so "10" sorts after "2"; for example "2", "10",
        // "1" become 1, 2, 10. A non-numeric value throws NumberFormatException.
        Collections.sort(packageModelArrayList, new Comparator<PackageModel>() {
            @Override
            public int compare(PackageModel lhs, PackageModel rhs) {
                return (Integer.valueOf(lhs.getSequenceNumber()) - Integer.valueOf(rhs.getSequenceNumber()));
            }
        });

        PackageForEditAdapter packageAdapter = new PackageForEditAdapter(this, packageModelArrayList);
        listViewPackages.setAdapter(packageAdapter);
        packageAdapter.notifyDataSetChanged();

    }

    @Override
    public void onBackPressed() {
        // Unedited orders close at once; edited ones go through the confirmation dialog.
        if (isOrderEditedAfterPlacing){
            showAlertOnBackPressed();
        }
        else {
            super.onBackPressed();
        }
    }

    private void initViews() {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        setTitle("");

        // The title view is looked up inside the toolbar, and the default title is blanked so only
        // this text shows.
        toolbarTitle = (TextView) findViewById(R.id.toolbar).findViewById(R.id.toolbarTitle);
        toolbarTitle.setText("Edit Deliveries");

        layoutUpdateOrder = (RelativeLayout) findViewById(R.id.updateOrderMainLayout);
        txtAddressStore = (TextView) findViewById(R.id.storeAddress);
        txtStoreName = (TextView) findViewById(R.id.storeName);
        txtStoreNumber = (TextView) findViewById(R.id.storeNumber);
        imgCallRunner= (ImageView) findViewById(R.id.call_runner);
        imgCallRunner.setVisibility(View.GONE);
        listViewPackages = (ListView) findViewById(R.id.listViewOrders);
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent and added as a list footer; onClick recognises it by identity,
        // not by id.
        footerView = layoutInflater.inflate(R.layout.add_package_layout, null);
        listViewPackages.addFooterView(footerView);
        footerView.setOnClickListener(this);
        layoutUpdateOrder.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {

        // Only packages whose status does not contain "Cancelled" (case-sensitive) count toward
        // the limit; for example 9 packages with 2 cancelled give 7, so one more may be added.
        if (view == footerView) {
            int numberOfPackages = 0;
            for (int count = 0; count < packageModelArrayList.size(); count++) {
                if (!packageModelArrayList.get(count).getOrderStatus().contains("Cancelled")) {
                    numberOfPackages++;
                }
            }

            // An empty list also falls to the limit message, because the add path copies the
            // pickup city from package 0.
            if (numberOfPackages < 8 && packageModelArrayList.size() != 0) {
                //Proceed to new order screen.
                Intent intentAddPackage = new Intent(this, DeliveryDetailsActivity.class);
                intentAddPackage.putExtra("isPackageAddedAfterEdit", "yes");
                startActivityForResult(intentAddPackage, PACKAGE_ADD_REQUEST);
            } else {
                //Show alert dialog.
                showAlertDialog("Cannot add more than 8 packages");
            }


        }
        // A separate check, not an else, because the footer is matched by reference while the
        // update layout is matched by id.
        if (view.getId() == R.id.updateOrderMainLayout) {
            showConfirmation();
        }
    }


    private void showConfirmation() {
        // COD amounts are summed as doubles across every package, cancelled ones included.
        double totalCODAmt = 0;
        isInterCity = false;
        for (int i = 0; i < packageModelArrayList.size(); i++) {

            // Both spellings of the same city are normalised to "Gurugram" when pickup and drop
            // both use them, and the list items are changed permanently.
            if (packageModelArrayList.get(i).getPickCity().equalsIgnoreCase("Gurugram") || packageModelArrayList.get(i).getPickCity().equalsIgnoreCase("Gurgaon")) {
                if (packageModelArrayList.get(i).getDropCity().equalsIgnoreCase("Gurugram") || packageModelArrayList.get(i).getDropCity().equalsIgnoreCase("Gurgaon")) {
                    packageModelArrayList.get(i).setDropCity("Gurugram");
                    packageModelArrayList.get(i).setPickCity("Gurugram");
                }
            }

            // Any package in another city makes the order intercity. Each drop city is compared
            // with the pickup city of package 0 by substring in both directions, so "Gurugram" and
            // "gurugram sector 5" count as the same city. The check applies only when
            // intercityAllowed is "0".
            isInterCity |= intercityAllowed.equalsIgnoreCase("0") && !packageModelArrayList.get(i).getDropCity().toLowerCase().contains(packageModelArrayList.get(0)
                    .getPickCity().toLowerCase()) && !packageModelArrayList.get(0).getPickCity().toLowerCase().contains(packageModelArrayList.get(i)
                    .getDropCity().toLowerCase());
            // Double.valueOf throws NumberFormatException on an empty amount. The dialog paths in
            // onActivityResult always store "0" for an empty entry, so the value reaching here is
            // "0" or whatever digits the user typed, however many.
            totalCODAmt = totalCODAmt + Double.valueOf(packageModelArrayList.get(i).getCashToCollect());

        }
        // The intercity rule takes precedence; the COD limit is checked only for same-city orders.
        if (isInterCity) {
            showAlertDialog("Intercity orders are not allowed");
        } else if (totalCODAmt > 100000) {
            showAlertDialog("Total COD amount cannot exceed \u20b91,00,000");

        } else {
            // The progress dialog is reused if it exists and is shown only while the activity is
            // alive.
            if (progressServerResponse == null) {
                progressServerResponse = new ProgressDialog(this);
                progressServerResponse.setMessage("Calculating delivery estimate");
                if (isActivityRunning)
                    progressServerResponse.show();
            } else if (isActivityRunning && !progressServerResponse.isShowing())
                progressServerResponse.show();
            // The estimate socket is created lazily and reconnected on reuse, since every reply
            // disconnects it.
            if (meteorForDeliveryEstimate == null) {
                meteorForDeliveryEstimate = new Meteor(this, UrlOfApi.webSOcketUrl);
                meteorForDeliveryEstimate.connect();
            } else {
                if (!meteorForDeliveryEstimate.isConnected())
                    meteorForDeliveryEstimate.connect();
            }
            if (handlerForOrderEstimate == null)
                handlerForOrderEstimate = new Handler();
            // One object per package; cash_to_collect carries the Yes/No label while
            // store_billing_amount carries the amount.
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
            Log.d("Edit", packageModelArrayList.toString());
            JSONObject jsonObjectForEstimateRequest = new JSONObject();
            try {
                jsonObjectForEstimateRequest.put("store_id", sharedPreferences.getString("store_id", ""));
                jsonObjectForEstimateRequest.put("secret_key", sharedPreferences.getString("SecretKey", ""));
                // A random pickup sends package 0's pickup phone, coordinates and address; store
                // pickup sends only the contact number stored at login.
                if (isRandom != null && isRandom.equalsIgnoreCase("Yes")) {
                    jsonObjectForEstimateRequest.put("pickup_from_store", "No");
                    jsonObjectForEstimateRequest.put("pick_mobile", packageModelArrayList.get(0).getPickupPhone());
                    jsonObjectForEstimateRequest.put("pick_ltd", packageModelArrayList.get(0).getPickupLat());
                    jsonObjectForEstimateRequest.put("pick_lng", packageModelArrayList.get(0).getPickupLong());
                    jsonObjectForEstimateRequest.put("pick_location", packageModelArrayList.get(0).getPickupAddress());
                    jsonObjectForEstimateRequest.put("pick_address", packageModelArrayList.get(0).getPickupAddress());
                } else {
                    jsonObjectForEstimateRequest.put("pickup_from_store", "Yes");
                    jsonObjectForEstimateRequest.put("pick_mobile", sharedPreferences.getString("contactNoAtLogin", ""));
                }

                jsonObjectForEstimateRequest.put("allPackages", jsonArrayForOrderEstimate);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Runs even if a JSONException left the request partly filled, since those exceptions
            // are only logged.
            fetchEstimateMethod(jsonObjectForEstimateRequest);
        }
    }


    private void fetchEstimateMethod(final JSONObject jsonObjectForEstimateRequest) {

        // Each attempt runs 3 s after the previous one. With MAX_RECONNECT_ATTEMPTS at 3, a socket
        // that never connects gives up on the fourth tick, after about 12 s. The counter is reset
        // once connected and on give-up, so every request gets the full count.
        handlerForOrderEstimate.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Checked on the handler's thread 3 s after scheduling, giving connect() in
                // showConfirmation time to finish.
                if (meteorForDeliveryEstimate.isConnected()) {
                    estimateAttempts = 0;
                    // The whole request goes as one JSON string argument.
                    meteorForDeliveryEstimate.call("requestEstimateMethod", new Object[]{jsonObjectForEstimateRequest.toString()}, new ResultListener() {
                        @Override
                        public void onSuccess(String result) {
                            // After any reply the socket is closed and pending ticks are cleared
                            // so no retry fires later.
                            meteorForDeliveryEstimate.disconnect();
                            handlerForOrderEstimate.removeCallbacksAndMessages(null);
                            Log.i("ESTIMATEDRESULT", result);
                            parseAndShowEstimatedCharges(result);
                            // After onDestroy the dialog is left as is rather than dismissed on a
                            // dead window.
                            if (isActivityRunning) {
                                progressServerResponse.dismiss();
                                progressServerResponse = null;
                            }
                        }

                        @Override
                        public void onError(String error, String reason, String details) {
                            meteorForDeliveryEstimate.disconnect();
                            handlerForOrderEstimate.removeCallbacksAndMessages(null);

                            if (isActivityRunning) {
                                progressServerResponse.dismiss();
                                progressServerResponse = null;
                            }
                            Toast.makeText(EditPackageBeforePickActivity.this, "Internal Server Error", Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    // Pre-increment: ticks one to three reschedule, the fourth gives up.
                    if (++estimateAttempts > MAX_RECONNECT_ATTEMPTS) {
                        handlerForOrderEstimate.removeCallbacksAndMessages(null);
                        estimateAttempts = 0;
                        showToast("Failed to make a connection, please check your internet and try again!");
                    } else {
                        try {
                            // Recursion only posts a new delayed runnable; the stack does not grow
                            // across ticks.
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

        Toast.makeText(this, connectionFailed, Toast.LENGTH_SHORT).show();
    }

    /**
     * Expects a JSON array with one object per package and sums its delivery and distance charges;
     * for example charges 40+10 and 40+5 give 95.
     */
    private void parseAndShowEstimatedCharges(String result) {
        // A local array, separate from the field that createOrderPackage fills.
        JSONArray jArray = null;
        double estimate = 0.0;

        try {
            jArray = new JSONArray(result);
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject jObjEstimates = jArray.getJSONObject(i);
                // Charges arrive as strings and are parsed to doubles.
                double store_delivery_charge = Double.parseDouble(jObjEstimates.getString("store_delivery_charge"));
                double store_distance_charge = Double.parseDouble(jObjEstimates.getString("store_distance_charge"));
                estimate = estimate + store_delivery_charge + store_distance_charge;
            }
            showEstimatedChargesDialog(estimate, jArray.length());

        } catch (JSONException e) {
            // A reply that is not an array is treated as a quoted, escaped JSON object:
            // backslashes are removed and the first and last characters dropped, so
            // "{\"Message\":\"text\"}" in quotes becomes {"Message":"text"}, whose Message is
            // toasted.
            e.printStackTrace();
            String jsonFormattedString = result.replaceAll("\\\\", "");
            String jsonResponse = jsonFormattedString.substring(1, jsonFormattedString.length() - 1);
            try {
                JSONObject jsonObject = new JSONObject(jsonResponse);
                String strMessage = jsonObject.getString("Message");
                Toast.makeText(this, strMessage, Toast.LENGTH_SHORT).show();
            } catch (JSONException e1) {
                e1.printStackTrace();
            } catch (Exception e1) {
                e1.printStackTrace();
            }

        }

    }

    /**
     * size is the number of estimate entries, used only to decide whether the optimise choice is
     * offered.
     */
    private void showEstimatedChargesDialog(double estimate, int size) {

        try {
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);

            view = getLayoutInflater().inflate(R.layout.layout_delivery_estimate, null);
            builder.setView(view);
            dialog = builder.create();
            dialog.show();


            TextView deliveryEstimate = (TextView) view.findViewById(R.id.delivery_estimate);
            RelativeLayout requestRider = (RelativeLayout) view.findViewById(R.id.create_request_layout);
            RelativeLayout layoutOptimiseOrder = (RelativeLayout) view.findViewById(R.id.optimiseLayoutMain);

            // The cast truncates, so 95.9 shows as ₹95.
            deliveryEstimate.setText("\u20b9" + (int) (estimate));
            checkBoxOptimise = (CheckBox) view.findViewById(R.id.radio_optimise);
            // Checked by default; with one package the box is hidden but stays checked, so the
            // order is still sent with optimise "1".
            checkBoxOptimise.setChecked(true);
            if (size != 1) {
                layoutOptimiseOrder.setVisibility(View.VISIBLE);
            } else layoutOptimiseOrder.setVisibility(View.GONE);

            requestRider.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Submission starts before the dialog is dismissed; the progress dialog from
                    // createOrderDetails replaces it.
                    createOrderDetails(checkBoxOptimise.isChecked());

                    dialog.dismiss();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    private void createOrderDetails(final boolean isOptimised) {
        // The progress dialog is reused; the estimate path set it to null on success, so a new one
        // is normally made here.
        if (progressServerResponse == null) {
            progressServerResponse = new ProgressDialog(this);
            progressServerResponse.setMessage("Processing order...");
            if (isActivityRunning)
                progressServerResponse.show();
        } else if (isActivityRunning && !progressServerResponse.isShowing())
            progressServerResponse.show();
        // A separate socket from the estimate one, created lazily and reconnected on reuse.
        if (meteorCreateOrder == null) {
            meteorCreateOrder = new Meteor(this, UrlOfApi.webSOcketUrl);
            meteorCreateOrder.connect();
        } else {
            if (!meteorCreateOrder.isConnected())
                meteorCreateOrder.connect();
        }
        if (handlerCreateOrder == null) {
            handlerCreateOrder = new Handler();

        }

        // Builds jArray synchronously, before the delayed runnable reads it.
        createOrderPackage();


        // Unlike the estimate, this call is made once, 2 s later. If the socket is not connected
        // by then, nothing is sent: the progress dialog closes and the user is told.
        handlerCreateOrder.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (meteorCreateOrder.isConnected()) {
                    // Arguments are positional: store id, secret key, packages JSON, random flag
                    // as "true"/"false", package 0's pickup phone, address, an empty string,
                    // latitude, longitude, the source label, and optimise as "1"/"0". Reordering
                    // them changes their meaning.
                    meteorCreateOrder.call("editOrderPackageMethod", new Object[]{sharedPreferences.getString("store_id", ""), sharedPreferences.getString("SecretKey", ""), jArray.toString(), isRandom.equalsIgnoreCase("Yes") ? "true" : "false", packageModelArrayList.get(0).getPickupPhone(), packageModelArrayList.get(0).getPickupAddress(), "", packageModelArrayList.get(0).getPickupLat(), packageModelArrayList.get(0).getPickupLong(), "B2B app", isOptimised ? "1" : "0"}, new ResultListener() {
                        @Override
                        public void onSuccess(String result) {
                            // Closing the socket and clearing the handler after a reply mirrors
                            // the estimate path.
                            meteorCreateOrder.disconnect();
                            handlerCreateOrder.removeCallbacksAndMessages(null);
                            parseEditOrderResponse(result);
                            if (isActivityRunning) {
                                progressServerResponse.dismiss();
                                progressServerResponse = null;
                            }
                        }

                        @Override
                        public void onError(String error, String reason, String details) {
                            meteorCreateOrder.disconnect();
                            handlerCreateOrder.removeCallbacksAndMessages(null);

                            if (isActivityRunning) {
                                progressServerResponse.dismiss();
                                progressServerResponse = null;
                            }
                            Toast.makeText(EditPackageBeforePickActivity.this, "Internal Server Error", Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    // No retry here: the order is not sent and the user must tap update again.
                    if (isActivityRunning) {
                        progressServerResponse.dismiss();
                        progressServerResponse = null;
                    }
                    showToast("Failed to make a connection, please check your internet and try again!");
                }
            }
        }, 2000);
    }

    /**
     * The reply must contain both status and Message; if either is missing getString throws and
     * nothing happens beyond the log.
     */
    private void parseEditOrderResponse(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            String strStatus = jsonObject.getString("status");
            String strMessage = jsonObject.getString("Message");
            if (strStatus.equalsIgnoreCase("success")) {
                // On success the confirmation screen opens and this screen finishes, so back does
                // not return to the edited list.
                Intent intent = new Intent(this, RequestRunnerConfirmationActivity.class);
                startActivity(intent);
                finish();
            } else if (strStatus.equalsIgnoreCase("Fail")) {

                // Only this exact message, case-insensitive, leads to recharge handling, which
                // depends on the stored payment gateway.
                if (strMessage.equalsIgnoreCase("Insufficient Delivery Balance")) {
                    try {
                        String paymentGateway = sharedPreferences.getString("paymentGateway", "");
                        if (paymentGateway.equalsIgnoreCase("Citrus")) {
                            // A gateway user who is not logged in is bound with the stored email
                            // and phone, and the callback toasts the outcome; without both values
                            // the add-money screen opens instead.
                            if (!User.isUserLoggedIn(this)) {
                                if (!email.equalsIgnoreCase("") && email != null && !phone.equalsIgnoreCase("") && phone != null) {
                                    new Binduser(this, callback).execute(email, phone);
                                } else {
                                    Intent intent = new Intent(this, AddMoneyActivity.class);
                                    startActivity(intent);

                                }
                            } else {

                                Intent intent = new Intent(this, AddMoneyActivity.class);
                                startActivity(intent);

                            }
                        } else if (paymentGateway.equalsIgnoreCase("RazorPay")) {
                            Intent i = new Intent(EditPackageBeforePickActivity.this, MainActivityDummy.class);
                            i.putExtra("statusfromrazorpay", true);
                            startActivity(i);

                        }
                        // The low-balance toast follows every gateway branch, including an
                        // unrecognised gateway that opens nothing.
                        Toast.makeText(EditPackageBeforePickActivity.this, "Delivery balance low. Please recharge.", Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (strMessage.equalsIgnoreCase("Quickli system off")) {

                    Intent i = new Intent(EditPackageBeforePickActivity.this, QuickliOffActivity.class);
                    startActivity(i);
                } else if (strMessage.equalsIgnoreCase("Unauthorised request")){

                    // The session is ended: all preferences are cleared and committed
                    // synchronously, then sign-up opens in a new task that replaces the back
                    // stack.
                    Toast.makeText(EditPackageBeforePickActivity.this, "Unauthorized Request,Someone already seems to have login from this account with a different device!", Toast.LENGTH_LONG).show();
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.clear();
                    editor.commit();

                    Intent i = new Intent(this, SignUpActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(i);
                    finish();

                }else {

                    // Any other Fail message is shown verbatim; a status other than success or
                    // Fail is ignored.
                    Toast.makeText(EditPackageBeforePickActivity.this, strMessage, Toast.LENGTH_SHORT).show();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    private void createOrderPackage() {
        // Rebuilt on every submission so earlier edits never linger.
        jArray = new JSONArray();
        for (int i = 0; i < packageModelArrayList.size(); i++) {

            JSONObject jObject = new JSONObject();
            try {
                // delivery_id is empty for packages added on this screen, since onActivityResult
                // sets it to "".
                jObject.put("delivery_id", packageModelArrayList.get(i).getDeliveryId());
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
                // Unlike the estimate request, these objects also carry the COD charge, parent
                // flag and random pickup comment.
                jObject.put("is_order_parent", packageModelArrayList.get(i).getOrderParent());
                jObject.put("random_pickup_comment", packageModelArrayList.get(i).getRandomPickupComment());


                jArray.put(jObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }


        }

    }


    /**
     * Reuses the shared dialog and view fields, so its OK button dismisses whichever dialog those
     * fields hold at the time of the click.
     */
    private void showAlertDialog(String errorMessage) {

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
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    public void onConnect(boolean signedInAutomatically) {
        // The first connection subscribes with the store id and secret key and keeps the returned
        // value; later connections pass that saved value to subscribe.
        if (subsIdForGO == null) {
            subsIdForGO = meteorForGOPublisher.subscribe("business_options", new Object[]{
                    sharedPreferences.getString("store_id", ""),
                    sharedPreferences.getString("SecretKey", "")
            });
        }
        else
            meteorForGOPublisher.subscribe(subsIdForGO);

    }

    @Override
    public void onDisconnect() {

    }

    @Override
    public void onException(Exception e) {

    }

    @Override
    public void onDataAdded(String collectionName, String documentID, String newValuesJson) {
        // Only manageOptions documents whose key is intercity_allowed matter; "0" keeps intercity
        // blocked and any other value maps to "1".
        if (collectionName.equalsIgnoreCase("manageOptions")) {
            try {
                JSONObject jsonObject = new JSONObject(newValuesJson);
                if (jsonObject.getString("key").equalsIgnoreCase("intercity_allowed"))
                    if (jsonObject.getString("value").equalsIgnoreCase("0"))
                        intercityAllowed = "0";
                    else intercityAllowed = "1";
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDataChanged(String collectionName, String documentID, String updatedValuesJson, String removedValuesJson) {
        if (collectionName.equalsIgnoreCase("manageOptions")) {
            try {
                // Only a change that includes the key field applies; a change carrying just the
                // value throws JSONException and is logged.
                JSONObject jsonObject = new JSONObject(updatedValuesJson);
                if (jsonObject.getString("key").equalsIgnoreCase("intercity_allowed"))
                    if (jsonObject.getString("value").equalsIgnoreCase("0"))
                        intercityAllowed = "0";
                    else intercityAllowed = "1";

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDataRemoved(String collectionName, String documentID) {

    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Set for every result, cancellations included, so any return from a child screen makes
        // back ask first.
        isOrderEditedAfterPlacing = true;
        // For request 1000 the result code is the index of the edited package in the list.
        if (requestCode == 1000 && data != null) {
            layoutUpdateOrder.setVisibility(View.VISIBLE);
            packageModelArrayList.get(resultCode).setPhoneNumber(data.getStringExtra("phoneNumber"));
            // An empty or "0" amount becomes "0" with label "No"; for example "250" is kept with
            // label "Yes".
            if (data.getStringExtra("cashToCollect").equalsIgnoreCase("0") || data.getStringExtra("cashToCollect").equalsIgnoreCase("")){
                packageModelArrayList.get(resultCode).setCashToCollect("0");
                packageModelArrayList.get(resultCode).setCashToCollectLabel("No");
            }else {
                packageModelArrayList.get(resultCode).setCashToCollect(data.getStringExtra("cashToCollect"));
                packageModelArrayList.get(resultCode).setCashToCollectLabel("Yes");
            }

            if (data.getStringExtra("changeToGive").equalsIgnoreCase("") || data.getStringExtra("changeToGive").equalsIgnoreCase("0")){
                packageModelArrayList.get(resultCode).setChangeToGive("0");
            }else packageModelArrayList.get(resultCode).setChangeToGive(data.getStringExtra("changeToGive"));

            packageModelArrayList.get(resultCode).setDestinationAddress(data.getStringExtra("destinationAddress"));
            packageModelArrayList.get(resultCode).setDestinationGoogleAddress(data.getStringExtra("destinationGoogleAddress"));
            packageModelArrayList.get(resultCode).setDestinationLat(data.getDoubleExtra("destLat", 0));
            packageModelArrayList.get(resultCode).setDestinationLong(data.getDoubleExtra("destLong", 0));
            packageModelArrayList.get(resultCode).setDropCity(data.getStringExtra("cityName"));
            // Pricing fields fall back to the same zero defaults that setStaticDataForEstimate
            // gives new packages.
            packageModelArrayList.get(resultCode).setWeight("0");
            packageModelArrayList.get(resultCode).setDistance("0");
            packageModelArrayList.get(resultCode).setOrderType("food");

            packageModelArrayList.get(resultCode).setStoreDeliveryCharge("0");
            packageModelArrayList.get(resultCode).setStoreDistanceCharge("0");
            packageModelArrayList.get(resultCode).setStoreCODCharge("0");
            packageModelArrayList.get(resultCode).setStoreExtraCharge("0");
            packageModelArrayList.get(resultCode).setDeliveryBoyAmount("0");
            // With a deliveryId, a package not yet accepted takes the new id and has its placed,
            // accepted, parent and multiple fields cleared; an accepted package keeps them.
            if (data.hasExtra("deliveryId")){
                if (packageModelArrayList.get(resultCode).getAcceptedTime().equalsIgnoreCase("")){
                    packageModelArrayList.get(resultCode).setDeliveryId(data.getStringExtra("deliveryId"));
                    packageModelArrayList.get(resultCode).setPlacedDate("");
                    packageModelArrayList.get(resultCode).setPlacedTime("");
                    packageModelArrayList.get(resultCode).setAcceptedDate("");
                    packageModelArrayList.get(resultCode).setAcceptedTime("");
                    packageModelArrayList.get(resultCode).setParentId("");
                    packageModelArrayList.get(resultCode).setIsMultiple("");
                }
            }else {
                // Without a deliveryId the package gets the same placeholder values as a newly
                // added one.
                packageModelArrayList.get(resultCode).setPlacedDate("random");
                packageModelArrayList.get(resultCode).setPlacedTime("random");
                packageModelArrayList.get(resultCode).setAcceptedDate("random");
                packageModelArrayList.get(resultCode).setAcceptedTime("random");
                packageModelArrayList.get(resultCode).setParentId("blank");
                packageModelArrayList.get(resultCode).setIsMultiple("random");
            }

            // Flags the row so the adapter can tell it was edited.
            packageModelArrayList.get(resultCode).setPackageGettingEdited(true);
            // A fresh adapter is set rather than notifying the old one, so the list reflects the
            // mutated items.
            PackageForEditAdapter packageAdapter = new PackageForEditAdapter(this, packageModelArrayList);
            listViewPackages.setAdapter(packageAdapter);
            listViewPackages.requestLayout();
            packageAdapter.notifyDataSetChanged();
        }


        if (requestCode == PACKAGE_ADD_REQUEST && resultCode == 111 && data != null) {
            layoutUpdateOrder.setVisibility(View.VISIBLE);
            PackageModel packageModelObj = new PackageModel();
            try {
                packageModelObj.setPhoneNumber(data.getStringExtra("phoneNumber"));

            } catch (NullPointerException npe) {
                npe.printStackTrace();
            }

            // The flag sent to DeliveryDetailsActivity is expected back in the result;
            // getStringExtra returning null here would throw.
            if (data.getStringExtra("isPackageAddedAfterEdit").equalsIgnoreCase("yes"))
                packageModelObj.setPackageGettingEdited(true);
            else packageModelObj.setPackageGettingEdited(false);

            if (data.getStringExtra("cashToCollect").equalsIgnoreCase("0") || data.getStringExtra("cashToCollect").equalsIgnoreCase("")){
                packageModelObj.setCashToCollect("0");
                packageModelObj.setCashToCollectLabel("No");
            }else {
                packageModelObj.setCashToCollect(data.getStringExtra("cashToCollect"));
                packageModelObj.setCashToCollectLabel("Yes");
            }

            if (data.getStringExtra("changeToGive").equalsIgnoreCase("") || data.getStringExtra("changeToGive").equalsIgnoreCase("0")){
                packageModelObj.setChangeToGive("0");

            }else packageModelObj.setChangeToGive(data.getStringExtra("changeToGive"));

            // An empty id marks the package as new when createOrderPackage sends it.
            packageModelObj.setDeliveryId("");

            packageModelObj.setDestinationAddress(data.getStringExtra("destinationAddress"));
            packageModelObj.setDestinationGoogleAddress(data.getStringExtra("destinationGoogleAddress"));
            packageModelObj.setDestinationLat(data.getDoubleExtra("destLat", 0));
            packageModelObj.setDestinationLong(data.getDoubleExtra("destLong", 0));
            packageModelObj.setDropCity(data.getStringExtra("cityName"));
            // Same pickup as the order's other packages; showConfirmation reads it for each one.
            packageModelObj.setPickCity(packageModelArrayList.get(0).getPickCity());

            packageModelObj.setPlacedDate("random");
            packageModelObj.setPlacedTime("random");
            packageModelObj.setAcceptedDate("random");
            packageModelObj.setAcceptedTime("random");
            packageModelObj.setParentId("blank");
            packageModelObj.setIsMultiple("random");
            packageModelObj.setOrderParent(false);
            // The status does not contain "Cancelled", so the new package counts toward the
            // eight-package limit.
            packageModelObj.setOrderStatus("unplaced");
            //Call methods to setup default data required for order estimate
            setStaticDataForEstimate(packageModelObj);

            // Appended at the end without re-sorting by sequence number.
            packageModelArrayList.add(packageModelObj);
            PackageForEditAdapter packageAdapter = new PackageForEditAdapter(this, packageModelArrayList);
            listViewPackages.setAdapter(packageAdapter);
            listViewPackages.requestLayout();
            packageAdapter.notifyDataSetChanged();
        }
    }


    //Create dummy value for order object to be used later in estimate request.
    private void setStaticDataForEstimate(PackageModel packageModelObj) {
        // Every value is the string "0" or a fixed order type; the requests send them unchanged.
        packageModelObj.setWeight("0");
        packageModelObj.setDistance("0");
        packageModelObj.setOrderType("food");
        packageModelObj.setStoreDeliveryCharge("0");
        packageModelObj.setStoreDistanceCharge("0");
        packageModelObj.setStoreCODCharge("0");
        packageModelObj.setStoreExtraCharge("0");
        packageModelObj.setDeliveryBoyAmount("0");


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //Cleanup and disconnect socket connection
        isActivityRunning = false;
        // Pending estimate and order requests end with the screen.
        if (handlerForOrderEstimate != null) handlerForOrderEstimate.removeCallbacksAndMessages(null);
        if (handlerCreateOrder != null) handlerCreateOrder.removeCallbacksAndMessages(null);
        // Closing both request sockets stops any call still in flight from arriving after the
        // screen is gone.
        if (meteorForDeliveryEstimate != null) meteorForDeliveryEstimate.disconnect();
        if (meteorCreateOrder != null) meteorCreateOrder.disconnect();
        if (meteorForGOPublisher != null) {
            meteorForGOPublisher.disconnect();
            // Callbacks are removed before unsubscribing so no option update reaches this
            // destroyed activity.
            meteorForGOPublisher.removeCallbacks();
            meteorForGOPublisher.unsubscribe(subsIdForGO);
            subsIdForGO = null;
        }
    }



    /**
     * OK finishes without sending the edits, discarding them; Cancel only closes the dialog and
     * keeps the screen.
     */
    private void showAlertOnBackPressed() {
        try {

            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            View dialogView = getLayoutInflater().inflate(R.layout.custom_alert_view, null);
            dialogBuilder.setView(dialogView);
            alertDialog = dialogBuilder.create();
            alertDialog.show();

            ((TextView) dialogView.findViewById(R.id.txtVDialogText)).setText("You have unsaved changes. Do you want to continue?");

            Button btnOk = (Button) dialogView.findViewById(R.id.dialogBtnOk);
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertDialog.dismiss();
                    finish();
                }
            });

            Button btnCancel = (Button) dialogView.findViewById(R.id.dialogBtnCancel);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertDialog.dismiss();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId()==android.R.id.home){
            // With no edits this goes to onBackPressed, which then calls the default back handling
            // because the flag is false.
            if (isOrderEditedAfterPlacing){
                showAlertOnBackPressed();
            }else onBackPressed();
        }
        // Every menu item is reported as handled, even ones other than home.
        return true;
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);


        // Both codes get the same message and only denial is handled; a grant does nothing until
        // the user taps call again.
        if(requestCode == 9000 && grantResults.length > 0 && grantResults[0]==PackageManager.PERMISSION_DENIED){
            showAlertDialog("Permission denied. Please allow explicit permission to make the call");
        }

        if(requestCode == 9100 && grantResults.length > 0 && grantResults[0]==PackageManager.PERMISSION_DENIED){
            showAlertDialog("Permission denied. Please allow explicit permission to make the call");
        }

    }
}
