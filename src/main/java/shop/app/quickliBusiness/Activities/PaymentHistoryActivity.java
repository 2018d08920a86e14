/*
 * Fetches the store's recharges over a Meteor connection opened for each request and shows them in
 * a list with an empty view. Refresh, which onCreate also clicks once, shows a progress dialog. It
 * then calls fetchRechargeHistory with the store id and secret key read at creation.
 * HistoryListener dismisses that dialog, closes the connection, and either fills the list or shows
 * the server's message.
 */
package shop.app.quickliBusiness.Activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import im.delight.android.ddp.ResultListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import shop.app.quickliBusiness.Adapters.PaymentAdapter;
import shop.app.quickliBusiness.Data.Recharge;
import shop.app.quickliBusiness.Data.UrlOfApi;
import shop.app.quickliBusiness.Misc.Meteor;
import shop.app.quickliBusiness.R;

/**
 * The store's recharges (rechargeHistoryMethod), newest first; Refresh fetches them again.
 */
public class PaymentHistoryActivity extends AppCompatActivity {

    ProgressDialog pDialog;
    /**
     * The activity itself, used as the Context by the listeners.
     */
    Activity activity;
    String storeId;
    String secretKey;
    ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_history);
        activity = this;
        SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(this);
        // Both values are read once, so Refresh keeps sending them even if the preferences change
        // while this screen is open.
        storeId = shared.getString("store_id", "");
        secretKey = shared.getString("SecretKey", "");
        listView = (ListView) findViewById(R.id.payment_history_list);
        // The empty view shows while the list has no adapter or an empty one: before the first
        // answer and when the array is empty.
        listView.setEmptyView(findViewById(R.id.payment_history_empty));
        View refresh = findViewById(R.id.payment_history_refresh);
        refresh.setOnClickListener(new RefreshClickListener(this));
        // The first fetch takes the same path as Refresh, so pDialog exists before any result can
        // arrive.
        refresh.performClick();
    }

    void fetchRechargeHistory(String storeId, String secretKey) {
        Meteor meteor = new Meteor(this, UrlOfApi.webSOcketUrl);
        meteor.connect();
        // The listener gets this connection so it can close it on either outcome.
        meteor.call("rechargeHistoryMethod", new Object[]{storeId, secretKey}, new HistoryListener(meteor));
    }

    /** Lists the recharges, or shows why there are none. */
    class HistoryListener implements ResultListener {
        final Meteor meteor;

        HistoryListener(Meteor meteor) {
            this.meteor = meteor;
        }

        @Override
        public void onSuccess(String result) {
            pDialog.dismiss();
            meteor.disconnect();
            try {
                // A JSON array is the list of recharges; anything else is parsed as an object
                // whose Message is shown.
                if (result.startsWith("[")) {
                    JSONArray list = new JSONArray(result);
                    ArrayList<Recharge> recharges = new ArrayList<Recharge>();
                    for (int i = 0; i < list.length(); i++) {
                        JSONObject item = list.getJSONObject(i);
                        // Each item needs amount, transaction_at and transaction_mode. If one is
                        // missing, the code throws before setAdapter and the previous list stays.
                        recharges.add(new Recharge(item.getString("amount"), item.getString("transaction_at"), item.getString("transaction_mode")));
                    }
                    listView.setAdapter(new PaymentAdapter(activity, recharges));
                } else {
                    Toast.makeText(activity, new JSONObject(result).getString("Message"), Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                // A malformed result is only logged, and the user sees no message.
                e.printStackTrace();
            }
        }

        @Override
        public void onError(String error, String reason, String details) {
            pDialog.dismiss();
            meteor.disconnect();
            Toast.makeText(activity, reason, Toast.LENGTH_LONG).show();
        }
    }

    static class RefreshClickListener implements View.OnClickListener {
        final PaymentHistoryActivity activity;

        RefreshClickListener(PaymentHistoryActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View view) {
            // Each click makes a new dialog; HistoryListener dismisses whichever one pDialog holds
            // when the answer arrives.
            activity.pDialog = new ProgressDialog(activity.activity);
            activity.pDialog.setMessage("Fetching your recharge history...");
            activity.pDialog.show();
            activity.fetchRechargeHistory(activity.storeId, activity.secretKey);
        }
    }
}
