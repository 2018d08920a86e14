/*
 * Shows one waiting delivery order, either a single order's fields or a package list sorted by
 * sequence number, built from the intent extras and the store data in the default
 * SharedPreferences. onCreate binds the views and reads the store preferences first, then reads
 * the extras and chooses the layout; for a single order putValuesIntoViews turns the raw strings
 * into display text. A popup on the toolbar either cancels the order over a Meteor DDP call or
 * opens EditPackageBeforePickActivity with the package list. Outcomes are reported only through
 * toasts.
 */
package shop.app.quickliBusiness.Activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import im.delight.android.ddp.ResultListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import shop.app.quickliBusiness.Adapters.OrderDetailsAdapter;
import shop.app.quickliBusiness.Data.InQueue;
import shop.app.quickliBusiness.Data.PackageModel;
import shop.app.quickliBusiness.Data.UrlOfApi;
import shop.app.quickliBusiness.Misc.Meteor;
import shop.app.quickliBusiness.R;

public class WaitingDeliveriesActivity extends AppCompatActivity {

    /**
     * Filled from the extras in single-order mode, except addressStore and addressArea, which
     * initViews reads from preferences; in multiple mode most stay null.
     */
    String sourceNum, addressStore, addressArea, address, area, cash, time, contactNum, distanceVal, weightVal, contactNumDelivery
            , priceDeliveryDetailText, acceptedDate, acceptedTime, deliveredDate, random_pickup, random_pickup_address,processingTime;
    /**
     * Read in initViews for the store details and again in cancelOrder for the store id and secret
     * key sent to the server.
     */
    SharedPreferences shared;
    SharedPreferences.Editor editor;
    TextView addressStoreView, addressView, cashView, acceptedAt, distanceValue, weightValue, priceDeliveryDetail, txtPublishedTime,
            txtChangeProvided, txtDeliveredDate,deliveryCharges;
    ImageView calltoDest, imgStatus;
    boolean isDisable;
    Bundle bundle;
    float storeChangeAmount;
    private Toolbar mToolbar;
    RelativeLayout relativeLayout,layoutSingleOrder,layoutListview;
    ListView listviewOrderDetails;
    /**
     * Set only in multiple mode, so a non-null list marks multiple mode: it decides whether Edit
     * is shown and where cancel takes the order id.
     */
    ArrayList<PackageModel> packageModelArrayList;
    ProgressDialog progressDialog;

    private static final int MAX_RECONNECT_ATTEMPTS = 3;

    ArrayList<InQueue> arrayListInQueue;
    private JSONObject jsonObjectForPackageDetails;

    private int orderDetailsAttempt = 0;
    Meteor meteorForFetchingPackageDetails;
    private Float storeDeliveryCharge;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_waiting_deliveries);
        bundle = getIntent().getExtras();
        // initViews must run first, because initBundleAndValues writes into the bound views and
        // uses addressStore loaded from preferences there.
        initViews();
        initBundleAndValues();
        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Edit goes to the editor with the shown packages, like
                // ShowMultipleOrderDetailsForEditActivity (a single order's extras carry none);
                // cancel cancels the order shown.
                PopupMenu popup = new PopupMenu(WaitingDeliveriesActivity.this, view);
                popup.getMenuInflater().inflate(R.menu.popup1, popup.getMenu());
                // In single mode the list is null, so only cancel is offered.
                popup.getMenu().findItem(R.id.editOrder).setVisible(packageModelArrayList != null);
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        if (item.getItemId() == R.id.menu_cance) {
                            // In multiple mode every package is taken to share one order, so the
                            // first package's id is sent; a single order sends the "orderId"
                            // extra.
                            cancelOrder(packageModelArrayList != null ? packageModelArrayList.get(0).getOrderId() : bundle.getString("orderId"), 0);
                        } else {
                            Intent intent = new Intent(WaitingDeliveriesActivity.this, EditPackageBeforePickActivity.class);
                            intent.putExtra("packageModelArrayList", packageModelArrayList);
                            // The delivery person's number goes over under the key "dbNumber",
                            // which differs from the incoming key "numberDeliveryBoy".
                            intent.putExtra("dbNumber", bundle.getString("numberDeliveryBoy"));
                            startActivity(intent);
                        }
                        // Returning true marks the click as handled for either item.
                        return true;
                    }
                });
                popup.show();
            }
        });

    }

    private void showToast(String connectionFailed) {
        Toast.makeText(this, connectionFailed, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows a dialog, calls cancelB2BOrder on a fresh connection and reports the answer by toast;
     * the dialog is closed on success, on a parse error and on a call error.
     */
    public void cancelOrder(String orderId, int item) {
        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Cancelling your order");
        progressDialog.show();
        // A new connection is opened on every cancel; its replies close it.
        final Meteor mMeteor = new Meteor(this, UrlOfApi.webSOcketUrl);
        mMeteor.connect();
        // Argument order is store id, secret key, order id; a missing preference is sent as an
        // empty string.
        mMeteor.call("cancelB2BOrder", new Object[]{shared.getString("store_id", ""), shared.getString("SecretKey", ""), orderId}, new ResultListener() {
            @Override
            public void onSuccess(String s) {
                // Disconnecting before parsing means the connection closes whatever the reply
                // holds.
                mMeteor.disconnect();
                String hitStatus = "", message = "";
                try {
                    // The reply is a quoted JSON string with escaped quotes: removing every
                    // backslash and then the first and last character turns
                    // "{\"status\":\"Success\"}" wrapped in quotes into {"status":"Success"}.
                    String rs = s.replace("\\", "");
                    rs = rs.substring(1, rs.length() - 1);
                    JSONObject resObj = new JSONObject(rs);
                    hitStatus = resObj.getString("status");
                    if (progressDialog != null) progressDialog.dismiss();
                    if (resObj.has("Message")) message = resObj.getString("Message");
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                    Toast.makeText(WaitingDeliveriesActivity.this, "Some error occurred,please try again later.", Toast.LENGTH_LONG).show();
                }
                // If parsing failed, hitStatus stays "" and neither branch below runs.
                if (hitStatus.equalsIgnoreCase("Success")) {
                    Toast.makeText(WaitingDeliveriesActivity.this, "Your order has been cancelled.", Toast.LENGTH_LONG).show();
                } else if (hitStatus.equalsIgnoreCase("fail")) {
                    try {
                        // Of the "fail" replies, only these two messages produce a toast; any
                        // other message leaves the dialog closed with nothing shown.
                        if (message.equalsIgnoreCase("Unauthorised request")) {
                            Toast.makeText(WaitingDeliveriesActivity.this, "Unauthorized Request,Someone already seems to have login from this account with a different device!", Toast.LENGTH_LONG).show();

                        }

                        else if (message.equalsIgnoreCase("Sorry, order already processed.")) {
                            Toast.makeText(WaitingDeliveriesActivity.this, message, Toast.LENGTH_SHORT).show();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(String error, String reason, String details) {
                mMeteor.disconnect();
                // The dialog is closed here too, so a failed call does not leave it on screen.
                if (progressDialog != null) progressDialog.dismiss();
                Toast.makeText(WaitingDeliveriesActivity.this, "Some error occurred,please try again later.", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Does nothing without extras; with extras, "isMultiple" must be present, since its value is
     * compared directly.
     */
    private void initBundleAndValues() {
        if (bundle != null) {
            if (bundle.getString("isMultiple").equalsIgnoreCase("yes")) {
                layoutListview.setVisibility(View.VISIBLE);
                layoutSingleOrder.setVisibility(View.GONE);

                // Multiple mode shows only the store's street address, while single mode also
                // appends the area.
                addressStoreView.setText(addressStore);

                // Read with the untyped get and cast; the list must have been put under this key
                // by the sender.
                packageModelArrayList = (ArrayList<PackageModel>) bundle.get("packageModelArrayList");

                // ascending by sequence number
                Collections.sort(packageModelArrayList, new Comparator<PackageModel>() {
                    @Override
                    public int compare(PackageModel p1, PackageModel p2) {
                        // Sequence numbers are strings and must parse as integers: for "3" and "1"
                        // the result is 2, so the "1" package is listed first.
                        return Integer.valueOf(p1.getSequenceNumber()) - Integer.valueOf(p2.getSequenceNumber());
                    }
                });

                OrderDetailsAdapter orderDetailsAdapter = new OrderDetailsAdapter(this, packageModelArrayList);
                listviewOrderDetails.setAdapter(orderDetailsAdapter);
                // The adapter is new and already holds the list, so this call only asks for a
                // redraw.
                orderDetailsAdapter.notifyDataSetChanged();
            } else {
                layoutListview.setVisibility(View.GONE);
                layoutSingleOrder.setVisibility(View.VISIBLE);

                random_pickup = bundle.getString("random_pickup");
                random_pickup_address = bundle.getString("random_pickup_address");
                address = bundle.getString("address");
                area = bundle.getString("area");
                cash = bundle.getString("cash");
                time = bundle.getString("time");
                contactNum = bundle.getString("number");
                distanceVal = bundle.getString("distance");
                weightVal = bundle.getString("weight");
                contactNumDelivery = bundle.getString("numberDeliveryBoy");
                priceDeliveryDetailText = bundle.getString("deliveryRate");
                acceptedDate = bundle.getString("acceptedDate");
                acceptedTime = bundle.getString("acceptedTime");
                processingTime = bundle.getString("processingTime");
                deliveredDate = bundle.getString("deliveredDate");
                // A missing change amount becomes 0.0f, shown later as "₹0.0".
                storeChangeAmount = bundle.getFloat("storeChangeAmount", 0.0f);
                // getFloat also returns 0.0f when the key is absent, so the boxed charge is never
                // null here.
                storeDeliveryCharge = bundle.getFloat("storeDeliveryCharges");

                putValuesIntoViews();
            }
        }
    }

    private void putValuesIntoViews() {
        // Both formats use the default locale; times are stored as 24-hour strings and shown as
        // 12-hour ones.
        final SimpleDateFormat _24HourSDF = new SimpleDateFormat("HH:mm");
        final SimpleDateFormat _12HourSDF = new SimpleDateFormat("hh:mm a");

        // The accepted time and status image are set only when an accepted time was passed.
        // Otherwise the layout defaults stay. A time that is not HH:mm is shown as given.
        if (acceptedTime != null) {
            Date dateAcceptedTime = null;
            try {
                // For example "14:05" parses to a Date and is shown as "02:05 PM" in an English
                // locale.
                dateAcceptedTime = _24HourSDF.parse(acceptedTime);
            } catch (ParseException e1) {
            }
            acceptedAt.setText(dateAcceptedTime != null ? _12HourSDF.format(dateAcceptedTime) : acceptedTime);
            imgStatus.setImageResource(R.drawable.timeline_accepted);
        }

        txtDeliveredDate.setText(deliveredDate);

        // Same conversion as the accepted time, but a failed parse is logged and the raw text is
        // shown.
        if (processingTime != null) {
            Date dateProcessingTime = null;
            try {
                dateProcessingTime = _24HourSDF.parse(processingTime);
            } catch (ParseException e1) {
                e1.printStackTrace();
            }
            txtPublishedTime.setText(dateProcessingTime != null ? _12HourSDF.format(dateProcessingTime) : processingTime);
        }

        // The icon only signals whether a number exists: "undefined" in any case, or an empty
        // string, gives the gray icon.
        if (contactNum.equalsIgnoreCase("undefined")||contactNum.equalsIgnoreCase("")) {
            calltoDest.setImageResource(R.drawable.call_gray);
        } else {
            calltoDest.setImageResource(R.drawable.call_green);
        }

        // Any value other than "false" uses the per-order pickup address instead of the store's
        // own address.
        if (random_pickup.equalsIgnoreCase("false")) {
            addressStoreView.setText(addressStore + ", " + addressArea);
        } else {
            addressStoreView.setText(random_pickup_address);
        }

        // Null, blank and "Undefined" all show "0Kms"; a value such as "5.2" shows "5.2 kms".
        if (distanceVal == null) {
            distanceValue.setText("0Kms");
        } else if (distanceVal.trim().length() == 0 || distanceVal.equalsIgnoreCase("Undefined")) {
            distanceValue.setText("0Kms");
        } else {
            distanceValue.setText(distanceVal + " kms");
        }

        // Float concatenation prints the decimal form, so a charge of 40 shows as "₹40.0".
        deliveryCharges.setText("\u20B9" + storeDeliveryCharge);
        txtChangeProvided.setText("\u20B9" + storeChangeAmount);

        // Same rule as distance: a missing or "Undefined" weight shows "0Kg", and "2" shows "2
        // kg".
        if (weightVal == null) {
            weightValue.setText("0Kg");
        } else if (weightVal.trim().length() == 0 || weightVal.equalsIgnoreCase("Undefined")) {
            weightValue.setText("0Kg");
        } else {
            weightValue.setText(weightVal + " kg");
        }

        // The area is appended as given, so a null area reads as "null" after the comma.
        if (address == null || address.equalsIgnoreCase("undefined")) {
            addressView.setText("DELIVERY ADDRESS MISSING");
        } else {
            addressView.setText(address + ", " + area);
        }

        // A null cash value leaves the layout's own text; a blank or "undefined" value shows "₹0".
        if (cash != null) {
            if (cash.trim().length() == 0 || cash.equalsIgnoreCase("undefined")) {
                cashView.setText("\u20B90");
            } else {
                cashView.setText("\u20B9" + cash);
            }
        }

        calltoDest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only "Undefined" gets the toast; other values, an empty string included, go to
                // the dialer.
                if (contactNum != null) {
                    if (contactNum.equalsIgnoreCase("Undefined")) {
                        Toast.makeText(getApplicationContext(), "Number not available", Toast.LENGTH_LONG).show();
                    } else {
                        Intent i = new Intent(Intent.ACTION_DIAL);
                        // ACTION_DIAL only fills in the dialer, so no call permission is needed;
                        // trim removes spaces left around the number.
                        i.setData(Uri.parse("tel:" + contactNum.trim()));
                        startActivity(i);
                    }
                }
            }
        });
    }

    private void initViews() {
        mToolbar = (Toolbar) findViewById(R.id.toolbarEdit);
        setSupportActionBar(mToolbar);
        // The up arrow is shown, but no options-item handler appears here, so what it does depends
        // on the platform default.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        TextView tvToolbarTitle = (TextView) mToolbar.findViewById(R.id.toolbarTitle);
        // The built-in title is blanked so that only the custom toolbarTitle text is visible.
        getSupportActionBar().setTitle("");

        tvToolbarTitle.setText("Order Delivery");
        // This layout sits inside the toolbar, and its click listener in onCreate opens the cancel
        // and edit popup.
        relativeLayout = (RelativeLayout) mToolbar.findViewById(R.id.layoutEditOrders);

        // Store details are read once here; later changes to these preferences do not show until
        // the activity is recreated.
        shared = PreferenceManager.getDefaultSharedPreferences(this);
        sourceNum = shared.getString("phoneStore", "");
        addressStore = shared.getString("addressStore", "");
        addressArea = shared.getString("areastore", "");
        isDisable = shared.getBoolean("isDisables", false);

        addressStoreView = (TextView) findViewById(R.id.addressStore);
        addressView = (TextView) findViewById(R.id.destAddress);
        cashView = (TextView) findViewById(R.id.finalCash);
        calltoDest = (ImageView) findViewById(R.id.call_to_waiting);
        distanceValue = (TextView) findViewById(R.id.distanceValue);
        weightValue = (TextView) findViewById(R.id.weightValue);
        acceptedAt = (TextView) findViewById(R.id.acceptedTime);
        txtPublishedTime = (TextView) findViewById(R.id.publishedTime);
        txtDeliveredDate = (TextView) findViewById(R.id.delivered_date);
        txtChangeProvided = (TextView) findViewById(R.id.change_provied);
        imgStatus = (ImageView) findViewById(R.id.img_status);

        layoutSingleOrder = (RelativeLayout) findViewById(R.id.layoutSingleOrder);
        listviewOrderDetails = (ListView) findViewById(R.id.listViewOrders);

        // The delivery-charge text goes into the view with the id priceDeliveryDetail, which the
        // priceDeliveryDetail field never binds.
        deliveryCharges = (TextView) findViewById(R.id.priceDeliveryDetail);

        layoutListview = (RelativeLayout) findViewById(R.id.layoutListview);
    }
}
