/*
 * Fills its text views straight from the intent extras, then uses the "time" and "stars" extras to
 * decide whether the rate button shows. Rating runs through showRatePopup, which checks the star
 * count and calls rateDelivery; a successful reply updates the rating line and hides the button in
 * place, without reloading the screen. The order id and the route and pricing extras are kept in
 * fields for the listeners built in onCreate, each of which receives this activity.
 */
package shop.app.quickliBusiness.Activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import im.delight.android.ddp.ResultListener;
import shop.app.quickliBusiness.Data.UrlOfApi;
import shop.app.quickliBusiness.Misc.Meteor;
import shop.app.quickliBusiness.R;

/**
 * Details of a delivered or cancelled order, from the extras CompletedFragmentItemClickListener
 * sends: a delivered order not yet rated can be rated, the route page opened, and support reached.
 */
public class CompletedDeliveriesActivity extends AppCompatActivity {

    /**
     * Copied from the extras in onCreate; any extra that is absent leaves its field null.
     */
    String orderId, suggestedRoute, storeShiftPackageCharges, storeShiftPricePerKm, distanceVal;
    TextView txtRating;
    /**
     * The rate button; hidden once the order is rated or when it was cancelled.
     */
    View btnRate;
    SharedPreferences shared;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_completed_deliveries);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        setTitle("Completed order");
        shared = PreferenceManager.getDefaultSharedPreferences(this);
        // getExtras returns null when the intent carries no extras, and the getString calls below
        // would then throw.
        Bundle bundle = getIntent().getExtras();
        orderId = bundle.getString("orderId");
        suggestedRoute = bundle.getString("suggestedRoute");
        storeShiftPackageCharges = bundle.getString("store_shift_package_charges");
        storeShiftPricePerKm = bundle.getString("store_shift_price_per_km");
        distanceVal = bundle.getString("distance");
        // A delivered order has its delivered time; a cancelled one only its cancelled time.
        boolean delivered = bundle.getString("time") != null;

        ((TextView) findViewById(R.id.detailOrderId)).setText("Order " + orderId);
        ((TextView) findViewById(R.id.detailPickup)).setText("Pickup: " + bundle.getString("random_pickup_address"));
        ((TextView) findViewById(R.id.detailAddress)).setText("Deliver to: " + bundle.getString("address") + " (" + bundle.getString("number") + ")");
        ((TextView) findViewById(R.id.detailCash)).setText("Cash to collect: \u20B9" + bundle.getString("cash") + ", charge \u20B9" + bundle.getString("deliveryRate"));
        ((TextView) findViewById(R.id.detailTime)).setText(delivered
                ? "Delivered at " + bundle.getString("time") + ", " + bundle.getString("deliveredDate")
                : "Cancelled at " + bundle.getString("cancelledTime") + ", " + bundle.getString("cancelledDate"));
        ((TextView) findViewById(R.id.detailRunner)).setText("Runner: " + bundle.getString("numberDeliveryBoy"));
        txtRating = (TextView) findViewById(R.id.detailRating);
        btnRate = findViewById(R.id.rateDelivery);
        // 0 when the extra is absent, which counts as not yet rated.
        int stars = bundle.getInt("stars", 0);
        if (stars > 0) {
            showRating(stars, bundle.getString("comment"));
        }
        // Example: delivered with stars 0 shows the button; delivered with stars 4, or any
        // cancelled order, hides it.
        btnRate.setVisibility(delivered && stars == 0 ? View.VISIBLE : View.GONE);

        btnRate.setOnClickListener(new CompletedDeliveriesRateListener(this));
        findViewById(R.id.reportIssue).setOnClickListener(new CompletedDeliveriesSupportListener(this));
        findViewById(R.id.needHelp).setOnClickListener(new CompletedDeliveriesSupportAltListener(this));
        findViewById(R.id.viewRoute).setOnClickListener(new CompletedDeliveriesWebBrowserListener(this));
    }

    private void showRating(int stars, String comment) {
        // Stars 4 with comment "Fast" give "Your rating: 4/5 – Fast"; a null or empty comment
        // drops the dash part.
        txtRating.setText("Your rating: " + stars + "/5" + (comment == null || comment.length() == 0 ? "" : " \u2013 " + comment));
    }

    /**
     * Stars and an optional comment, sent with rateDeliveryMethod.
     */
    void showRatePopup() {
        // Inflated with a null parent because the dialog supplies its own container.
        final View dialogView = getLayoutInflater().inflate(R.layout.dialog_rate_delivery, null);
        new AlertDialog.Builder(this).setTitle(R.string.rate_delivery).setView(dialogView)
                .setPositiveButton("Submit", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // getRating returns a float and the cast truncates, so 3.5 becomes 3 and
                        // anything under 1 becomes 0.
                        int stars = (int) ((RatingBar) dialogView.findViewById(R.id.ratingBar)).getRating();
                        String comment = ((EditText) dialogView.findViewById(R.id.rateComment)).getText().toString().trim();
                        // The positive button closes the dialog either way, so after this toast
                        // the user must open it again.
                        if (stars == 0) {
                            Toast.makeText(CompletedDeliveriesActivity.this, "Please select a rating", Toast.LENGTH_SHORT).show();
                        } else {
                            rateDelivery(stars, comment);
                        }
                    }
                })
                .setNegativeButton("Cancel", null).show();
    }

    private void rateDelivery(final int stars, final String comment) {
        final Meteor meteorForRating = new Meteor(this, UrlOfApi.webSOcketUrl);
        meteorForRating.connect();
        // Stars go as a string; the comment is trimmed and may be empty.
        meteorForRating.call("rateDeliveryMethod", new Object[]{shared.getString("store_id", ""), shared.getString("SecretKey", ""),
                orderId, String.valueOf(stars), comment}, new ResultListener() {
            @Override
            public void onSuccess(String result) {
                // Disconnected on both paths, so each short-lived client serves exactly one call.
                meteorForRating.disconnect();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // The server's Message is shown whatever the status, but the rating line and
                    // button change only for "Success", matched ignoring case.
                    Toast.makeText(CompletedDeliveriesActivity.this, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
                    if (jsonObject.getString("status").equalsIgnoreCase("Success")) {
                        showRating(stars, comment);
                        btnRate.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    // A malformed reply is only printed; the rate button stays so the user can try
                    // again.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error, String reason, String details) {
                meteorForRating.disconnect();
                Toast.makeText(CompletedDeliveriesActivity.this, "Some error occurred,please try again later.", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Offers to contact support about this order.
     */
    void showSupportPopUp() {
        // Choosing Contact support opens SupportActivity without passing the order id.
        new AlertDialog.Builder(this).setMessage("Need help with order " + orderId + "?")
                .setPositiveButton("Contact support", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(new Intent(CompletedDeliveriesActivity.this, SupportActivity.class));
                    }
                })
                .setNegativeButton("Cancel", null).show();
    }
}
