/*
 * Payment-method screen for one amount. It reads the "amount" extra, shows it, and gives it to the
 * credit and debit card buttons. It also asks the wallet for saved cards and passes the answer to
 * SavedCardsCallback. A saved-card payment ends in tokenpay, which charges the card and on success
 * moves to the confirmation screen, closing this one.
 */
package shop.app.quickliBusiness.Activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.citrus.asynch.Charge;
import com.citrus.asynch.GetWallet;
import com.citrus.mobile.Callback;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import org.json.JSONObject;

import java.util.ArrayList;

import shop.app.quickliBusiness.Data.SavedCardInfo;
import shop.app.quickliBusiness.R;

/**
 * How to pay the amount to add: a saved card (with its CVV), or a new credit or debit card.
 */
public class PayOptionsActivity extends AppCompatActivity {

    JSONObject jsonObject;
    ArrayList<SavedCardInfo> savedCardInfoArrayList = new ArrayList<SavedCardInfo>();
    ListView listView;
    int current = -1;
    EditText cvvEdit;
    String cvv;
    Tracker mTracker;
    SharedPreferences sharedPreferences;
    ProgressDialog pDialog;
    Float payTo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_options);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        mTracker = GoogleAnalytics.getInstance(this).newTracker("PayOptions");
        String amount = getIntent().getStringExtra("amount");
        // The "amount" extra must be a decimal number: "250" gives payTo 250.0, while a missing
        // extra or text such as "abc" throws here and the screen does not open.
        payTo = Float.valueOf(amount);
        ((TextView) findViewById(R.id.pay_options_amount)).setText("₹" + amount);
        listView = (ListView) findViewById(R.id.saved_card_list);
        // Both card listeners get the original amount text as both arguments, not the parsed
        // payTo.
        findViewById(R.id.pay_options_credit).setOnClickListener(new CreditCardClickListener(this, amount, amount));
        findViewById(R.id.pay_options_debit).setOnClickListener(new DebitCardClickListener(this, amount, amount));
        // The wallet request reports to SavedCardsCallback; until then the saved-card list has
        // nothing to show.
        new GetWallet(this, new SavedCardsCallback(this)).execute();
    }

    /** Pays the bill with a saved card's token and the CVV entered for it. */
    void tokenpay(String bill, String token, String cvv) {
        // pDialog must already be assigned and showing when tokenpay is called, because both
        // outcomes dismiss it first.
        new Charge(bill, token, cvv, new Callback() {
            @Override
            public void onTaskexecuted(String response, String error) {
                pDialog.dismiss();
                // A null or empty error counts as success whatever the response says; otherwise
                // the error is shown and the user stays here to try again.
                if (TextUtils.isEmpty(error)) {
                    startActivity(new Intent(PayOptionsActivity.this, PaymentConfirmationActivity.class));
                    finish();
                } else {
                    Toast.makeText(PayOptionsActivity.this, error, Toast.LENGTH_LONG).show();
                }
            }
        }).execute();
    }
}
