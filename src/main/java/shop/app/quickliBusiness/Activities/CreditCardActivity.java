package shop.app.quickliBusiness.Activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.citrus.asynch.Charge;
import com.citrus.card.Card;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import shop.app.quickliBusiness.R;

/**
 * Card entry for a credit or debit card ("mode"): pay with it, saving it first when asked, or
 * save it and pay. Either way the bill comes from GetBill and the card is charged.
 */
public class CreditCardActivity extends AppCompatActivity {

    /** The server's bill address under UrlOfApi.RootUrl. */
    public static String BILL_URL = "/bill";

    /** The expiry field, "MM/YY" (or "MM/YYYY"); month and year are null until it holds one. */
    public static class ExpiryField extends EditText {
        private static final Pattern EXPIRY = Pattern.compile("(0?[1-9]|1[0-2])/(\\d{2}|\\d{4})");

        public ExpiryField(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public String getMonth() {
            return part(1);
        }

        public String getYear() {
            return part(2);
        }

        private String part(int group) {
            Matcher matcher = EXPIRY.matcher(getText().toString().trim());
            return matcher.matches() ? matcher.group(group) : null;
        }
    }

    EditText cardNum;
    EditText cvv;
    ExpiryField expiry;
    CheckBox checkBoxSaveCard;
    Card card;
    String mode;
    boolean saved;
    ProgressDialog pDialog;
    SharedPreferences shared;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credit_card);
        shared = PreferenceManager.getDefaultSharedPreferences(this);
        mode = getIntent().getStringExtra("mode");
        String payable = getIntent().getStringExtra("payable_amount");
        Float payTo = Float.valueOf(payable);
        ((TextView) findViewById(R.id.card_amount)).setText("₹" + payable);
        cardNum = (EditText) findViewById(R.id.card_number);
        expiry = (ExpiryField) findViewById(R.id.card_expiry);
        cvv = (EditText) findViewById(R.id.card_cvv);
        checkBoxSaveCard = (CheckBox) findViewById(R.id.card_save);
        findViewById(R.id.card_save_and_pay).setOnClickListener(new CreditCardActivity$2(this, payTo));
        findViewById(R.id.card_pay).setOnClickListener(new CreditCardActivity$3(this, payTo));
    }

    /** Pays the bill with the card as entered (it was not saved). */
    void cardpay(String bill) {
        card = new Card(cardNum.getText().toString(), expiry.getMonth(), expiry.getYear(), cvv.getText().toString(), "Quickli", mode);
        cardpay1(bill);
    }

    /** Pays the bill with the card built (and saved) before. */
    void cardpay1(String bill) {
        new Charge(bill, card, new CreditCardActivity$1(this)).execute();
    }

    /** The charge's outcome: on to the confirmation when paid, else the error is shown. */
    void showToast(String success, String msg) {
        if (pDialog != null) {
            pDialog.dismiss();
        }
        if (TextUtils.isEmpty(msg)) {
            startActivity(new Intent(this, PaymentConfirmationActivity.class));
            finish();
        } else {
            // A card already saved is not saved again when the user tries once more.
            if (saved) {
                checkBoxSaveCard.setVisibility(View.GONE);
            }
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
        }
    }
}
