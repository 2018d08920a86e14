/*
 * Takes a card number, expiry and CVV for the payment mode in the "mode" extra and drives a chain
 * of asynchronous tasks: an optional Savecard, then GetBill for the "payable_amount" extra, then
 * Charge. Each callback holds the object of the step before it and reaches the activity through
 * that chain, so the activity fields card, saved and pDialog are the state they share. cardpay
 * builds a card from the fields at charge time, while cardpay1 charges the card built before
 * saving; every charge outcome and bill error ends in showToast, which dismisses the dialog.
 */
package shop.app.quickliBusiness.Activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.citrus.asynch.Charge;
import com.citrus.asynch.Savecard;
import com.citrus.card.Card;
import com.citrus.mobile.Callback;
import com.citrus.mobile.User;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.newrelic.agent.android.instrumentation.AsyncTaskInstrumentation;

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
        /**
         * Month 1-9 with an optional leading zero or 10-12, a slash, then two or four year digits;
         * "7/25" gives month "7" and year "25", while "13/25" or "07-25" match nothing.
         */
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

        /**
         * The whole trimmed text must match and is parsed anew on each call; month and year are
         * therefore null together or non-null together.
         */
        private String part(int group) {
            Matcher matcher = EXPIRY.matcher(getText().toString().trim());
            return matcher.matches() ? matcher.group(group) : null;
        }
    }

    EditText cardNum;
    EditText cvv;
    ExpiryField expiry;
    CheckBox checkBoxSaveCard;
    /**
     * The card being paid: set by a listener or by cardpay, then read by cardpay1.
     */
    Card card;
    String mode;
    /**
     * Set once a save succeeds and never reset while this screen lives.
     */
    boolean saved;
    /**
     * The redirect dialog; replaced each time one is shown.
     */
    ProgressDialog pDialog;
    SharedPreferences shared;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credit_card);
        shared = PreferenceManager.getDefaultSharedPreferences(this);
        mode = getIntent().getStringExtra("mode");
        String payable = getIntent().getStringExtra("payable_amount");
        // Float.valueOf throws on a null or non-numeric extra, so this screen needs a numeric
        // "payable_amount".
        Float payTo = Float.valueOf(payable);
        ((TextView) findViewById(R.id.card_amount)).setText("₹" + payable);
        cardNum = (EditText) findViewById(R.id.card_number);
        expiry = (ExpiryField) findViewById(R.id.card_expiry);
        cvv = (EditText) findViewById(R.id.card_cvv);
        checkBoxSaveCard = (CheckBox) findViewById(R.id.card_save);
        // Both listeners capture the amount parsed once above.
        findViewById(R.id.card_save_and_pay).setOnClickListener(new SaveAndPayClickListener(this, payTo));
        findViewById(R.id.card_pay).setOnClickListener(new PayClickListener(this, payTo));
    }

    /** Pays the bill with the card as entered (it was not saved). */
    void cardpay(String bill) {
        // Built from the fields as they are now, so edits made while the bill loaded are what gets
        // charged.
        card = new Card(cardNum.getText().toString(), expiry.getMonth(), expiry.getYear(), cvv.getText().toString(), "Quickli", mode);
        cardpay1(bill);
    }

    /** Pays the bill with the card built (and saved) before. */
    void cardpay1(String bill) {
        // Charge runs asynchronously and reports to ChargeCallback, which forwards to showToast.
        new Charge(bill, card, new ChargeCallback(this)).execute();
    }

    /** The charge's outcome: on to the confirmation when paid, else the error is shown. */
    void showToast(String success, String msg) {
        // pDialog stays null when no dialog was shown, as when the activity was already finishing.
        if (pDialog != null) {
            pDialog.dismiss();
        }
        // An empty or null message means the charge went through: PaymentConfirmationActivity
        // starts and this screen closes.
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

    /**
     * Forwards Charge's result to showToast, holding the activity until the task reports.
     */
    static class ChargeCallback implements Callback {
        final CreditCardActivity activity;

        ChargeCallback(CreditCardActivity activity) {
            this.activity = activity;
        }

        @Override // com.citrus.mobile.Callback
        public void onTaskexecuted(String success, String msg) {
            this.activity.showToast(success, msg);
        }
    }

    /**
     * Save-and-pay button: always saves the card first, whatever the checkbox says, and pays only
     * after SaveAndPayCardSavedCallback sees the save succeed.
     */
    static class SaveAndPayClickListener implements View.OnClickListener {
        final CreditCardActivity activity;
        final Float payTo;

        SaveAndPayClickListener(CreditCardActivity activity, Float payTo) {
            this.activity = activity;
            this.payTo = payTo;
        }

        @Override // android.view.View.OnClickListener
        public void onClick(View v) {
            // Rejects when any field is empty or the expiry lacks its month or year, so the card is
            // built from complete details only.
            if (this.activity.cardNum.getText().toString().equals("") || this.activity.cvv.getText().toString().equals("") || this.activity.expiry.getMonth() == null || this.activity.expiry.getYear() == null) {
                Toast.makeText(this.activity, "Please enter complete details", Toast.LENGTH_SHORT).show();
                return;
            }
            String cardNumber = this.activity.cardNum.getText().toString();
            // The check above leaves both expiry parts non-null here.
            String exp_mnth = this.activity.expiry.getMonth().toString();
            String exp_year = this.activity.expiry.getYear().toString();
            String unique_code = this.activity.cvv.getText().toString();
            this.activity.card = new Card(cardNumber, exp_mnth, exp_year, unique_code, "Quickli", this.activity.mode);
            if (this.activity.card != null) {
                // Saving needs a bound Citrus user; otherwise only a toast appears and nothing is
                // charged.
                if (User.isUserLoggedIn(this.activity)) {
                    Savecard savecard = new Savecard(this.activity, new SaveAndPayCardSavedCallback(this));
                    Card[] cards = {this.activity.card};
                    // When the task is an AsyncTask it runs through
                    // AsyncTaskInstrumentation.execute; otherwise through its own execute.
                    if (!(savecard instanceof AsyncTask)) {
                        savecard.execute(cards);
                    } else {
                        AsyncTaskInstrumentation.execute((AsyncTask) savecard, cards);
                    }
                } else {
                    Toast.makeText(this.activity.getApplicationContext(), "Bind the user before saving card details.", Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this.activity.getApplicationContext(), "Enter Card Details.", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Handles the Savecard result for SaveAndPayClickListener.
     */
    static class SaveAndPayCardSavedCallback implements Callback {
        final SaveAndPayClickListener parent;

        SaveAndPayCardSavedCallback(SaveAndPayClickListener parent) {
            this.parent = parent;
        }

        @Override // com.citrus.mobile.Callback
        public void onTaskexecuted(String success, String msg) {
            // An empty msg means the save task finished, but the bill is fetched only when the
            // success text contains "card saved successfully!"; any other text ends here with no
            // dialog or toast.
            if (TextUtils.isEmpty(msg)) {
                Log.d("secret", ">>>>>>" + success);
                if (success.contains("card saved successfully!")) {
                    // Marks the card saved so a later failed charge hides the save checkbox in
                    // showToast.
                    this.parent.activity.saved = true;
                    if (!this.parent.activity.isFinishing()) {
                        // The dialog opens only after the save, so the save itself runs without
                        // one.
                        this.parent.activity.pDialog = ProgressDialog.show(this.parent.activity, "Please wait", "Redirecting you to Payment Gateway", true);
                        this.parent.activity.pDialog.setCancelable(false);
                    }
                    // The amount fixed when the listener was built is reached through parent.
                    GetBill bill = new GetBill(CreditCardActivity.BILL_URL, this.parent.payTo.floatValue(), new SaveAndPayBillCallback(this));
                    Void[] params = new Void[0];
                    if (!(bill instanceof AsyncTask)) {
                        bill.execute(params);
                    } else {
                        AsyncTaskInstrumentation.execute((AsyncTask) bill, params);
                    }
                    return;
                }
                return;
            }
            // A failed save shows its message with "!" appended; no dialog was opened on this
            // path, so none needs closing.
            Toast.makeText(this.parent.activity.getApplicationContext(), msg + "!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Bill callback for the save-and-pay path, two steps away from the listener that holds the
     * activity.
     */
    static class SaveAndPayBillCallback implements Callback {
        final SaveAndPayCardSavedCallback parent;

        SaveAndPayBillCallback(SaveAndPayCardSavedCallback parent) {
            this.parent = parent;
        }

        @Override // com.citrus.mobile.Callback
        public void onTaskexecuted(String bill, String error) {
            // An empty or null error means the bill is usable; on error the progress dialog closes
            // and the error is shown.
            if (TextUtils.isEmpty(error)) {
                // cardpay1 charges the card object that was saved, not one rebuilt from the
                // fields.
                this.parent.parent.activity.cardpay1(bill);
                Log.d("secret", bill + "");
            } else {
                this.parent.parent.activity.showToast("", error);
            }
        }
    }

    /**
     * Pay button: saves first when the checkbox asks for it, otherwise fetches the bill straight
     * away and charges a card built from the fields.
     */
    static class PayClickListener implements View.OnClickListener {
        final CreditCardActivity activity;
        final Float payTo;

        PayClickListener(CreditCardActivity activity, Float payTo) {
            this.activity = activity;
            this.payTo = payTo;
        }

        @Override // android.view.View.OnClickListener
        public void onClick(View v) {
            // The save path runs only when the checkbox is visible and checked.
            if (this.activity.checkBoxSaveCard.getVisibility() == View.VISIBLE && this.activity.checkBoxSaveCard.isChecked()) {
                // This branch fires only when all four inputs are empty at once; a partly filled
                // form falls to the checks below.
                if (this.activity.cardNum.getText().toString().equals("") && this.activity.cvv.getText().toString().equalsIgnoreCase("") && this.activity.expiry.getMonth() == null && this.activity.expiry.getYear() == null) {
                    Toast.makeText(this.activity, "Please enter complete details", Toast.LENGTH_SHORT).show();
                    Log.e("cvv value", this.activity.cvv.getText().toString());
                } else if (this.activity.expiry.getMonth() == null || this.activity.expiry.getYear() == null) {
                    Toast.makeText(this.activity, "Please enter expiry details", Toast.LENGTH_SHORT).show();
                } else if (this.activity.cvv.getText().toString().equalsIgnoreCase("")) {
                    Toast.makeText(this.activity, "Please enter cvv", Toast.LENGTH_SHORT).show();
                } else {
                    // Both expiry parts are non-null here.
                    String cardNumber = this.activity.cardNum.getText().toString();
                    String exp_mnth = this.activity.expiry.getMonth().toString();
                    String exp_year = this.activity.expiry.getYear().toString();
                    String unique_code = this.activity.cvv.getText().toString();
                    this.activity.card = new Card(cardNumber, exp_mnth, exp_year, unique_code, "Quickli", this.activity.mode);
                    if (this.activity.card != null) {
                        if (User.isUserLoggedIn(this.activity)) {
                            // Saving is asynchronous; the bill is fetched later, in
                            // PayCardSavedCallback, after the save succeeds.
                            Savecard savecard = new Savecard(this.activity, new PayCardSavedCallback(this));
                            Card[] cards = {this.activity.card};
                            if (!(savecard instanceof AsyncTask)) {
                                savecard.execute(cards);
                            } else {
                                AsyncTaskInstrumentation.execute((AsyncTask) savecard, cards);
                            }
                        } else {
                            Toast.makeText(this.activity.getApplicationContext(), "Bind the user before saving card details.", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this.activity.getApplicationContext(), "Enter Card Details.", Toast.LENGTH_LONG).show();
                    }
                }
            } else if (this.activity.cardNum.getText().toString().equals("") && this.activity.cvv.getText().toString().equalsIgnoreCase("") && this.activity.expiry.getMonth() == null && this.activity.expiry.getYear() == null) {
                Toast.makeText(this.activity, "Please enter complete details", Toast.LENGTH_SHORT).show();
                Log.e("cvv value", this.activity.cvv.getText().toString());
            } else if (this.activity.expiry.getMonth() == null || this.activity.expiry.getYear() == null) {
                Toast.makeText(this.activity, "Please enter expiry details", Toast.LENGTH_SHORT).show();
            } else if (this.activity.cvv.getText().toString().equalsIgnoreCase("")) {
                Toast.makeText(this.activity, "Please enter cvv", Toast.LENGTH_SHORT).show();
            } else {
                // The dialog opens before GetBill starts and stays up until showToast dismisses it
                // after the charge or a bill error.
                if (!this.activity.isFinishing()) {
                    this.activity.pDialog = ProgressDialog.show(this.activity, "Please wait", "Redirecting you to Payment Gateway", true);
                    this.activity.pDialog.setCancelable(false);
                }
                // The store id is appended to the event name; store "12" gives "Click on Citrus to
                // pay12".
                Answers.getInstance().logCustom(new CustomEvent("Click on Citrus to pay" + this.activity.shared.getString("store_id", "")));
                // PayBillCallback routes the bill to cardpay rather than cardpay1.
                GetBill bill = new GetBill(CreditCardActivity.BILL_URL, this.payTo.floatValue(), new PayBillCallback(this));
                Void[] params = new Void[0];
                if (!(bill instanceof AsyncTask)) {
                    bill.execute(params);
                } else {
                    AsyncTaskInstrumentation.execute((AsyncTask) bill, params);
                }
            }
        }
    }

    /**
     * Save-card callback for PayClickListener; it differs from SaveAndPayCardSavedCallback only by
     * logging an event.
     */
    static class PayCardSavedCallback implements Callback {
        final PayClickListener parent;

        PayCardSavedCallback(PayClickListener parent) {
            this.parent = parent;
        }

        @Override // com.citrus.mobile.Callback
        public void onTaskexecuted(String success, String msg) {
            if (TextUtils.isEmpty(msg)) {
                Log.d("secret", ">>>>>>" + success);
                if (success.contains("card saved successfully!")) {
                    this.parent.activity.saved = true;
                    if (!this.parent.activity.isFinishing()) {
                        this.parent.activity.pDialog = ProgressDialog.show(this.parent.activity, "Please wait", "Redirecting you to Payment Gateway", true);
                        this.parent.activity.pDialog.setCancelable(false);
                    }
                    // Logged only after a successful save here, whereas the unsaved path logs
                    // before GetBill.
                    Answers.getInstance().logCustom(new CustomEvent("Click on Citrus to pay" + this.parent.activity.shared.getString("store_id", "")));
                    // PaySavedCardBillCallback leads to cardpay1, so the saved card object is the
                    // one charged.
                    GetBill bill = new GetBill(CreditCardActivity.BILL_URL, this.parent.payTo.floatValue(), new PaySavedCardBillCallback(this));
                    Void[] params = new Void[0];
                    if (!(bill instanceof AsyncTask)) {
                        bill.execute(params);
                    } else {
                        AsyncTaskInstrumentation.execute((AsyncTask) bill, params);
                    }
                    return;
                }
                return;
            }
            Toast.makeText(this.parent.activity.getApplicationContext(), msg + "!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Receives the bill after a saved card, for PayClickListener.
     */
    static class PaySavedCardBillCallback implements Callback {
        final PayCardSavedCallback parent;

        PaySavedCardBillCallback(PayCardSavedCallback parent) {
            this.parent = parent;
        }

        @Override // com.citrus.mobile.Callback
        public void onTaskexecuted(String bill, String error) {
            // Calls cardpay1 only when there is no error; a failure closes the progress dialog and is
            // shown.
            if (TextUtils.isEmpty(error)) {
                this.parent.parent.activity.cardpay1(bill);
                Log.d("secret", bill + "");
            } else {
                this.parent.parent.activity.showToast("", error);
            }
        }
    }

    /**
     * Bill callback for the direct pay path, where no card was built before the bill arrives.
     */
    static class PayBillCallback implements Callback {
        final PayClickListener parent;

        PayBillCallback(PayClickListener parent) {
            this.parent = parent;
        }

        @Override // com.citrus.mobile.Callback
        public void onTaskexecuted(String bill, String error) {
            // Proceeds only when the error is empty or null; otherwise the progress dialog closes and
            // the error is shown.
            if (TextUtils.isEmpty(error)) {
                // cardpay builds the Card from the fields first, since this path did not build
                // one.
                this.parent.activity.cardpay(bill);
                Log.d("secret", bill + "");
            } else {
                // The empty first argument does not matter; showToast decides only by the message.
                this.parent.activity.showToast("", error);
            }
        }
    }
}
