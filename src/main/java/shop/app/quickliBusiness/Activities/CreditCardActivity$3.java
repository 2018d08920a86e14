package shop.app.quickliBusiness.Activities;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.citrus.asynch.Savecard;
import com.citrus.card.Card;
import com.citrus.mobile.User;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.newrelic.agent.android.instrumentation.AsyncTaskInstrumentation;

/**
 * Pay button handler with two paths: save the card and then bill, or bill directly.
 */
class CreditCardActivity$3 implements View.OnClickListener {
    final CreditCardActivity activity;
    final Float payTo;

    CreditCardActivity$3(CreditCardActivity activity, Float payTo) {
        this.activity = activity;
        this.payTo = payTo;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        // The save path runs only when the checkbox is visible (0 is View.VISIBLE) and checked.
        if (this.activity.checkBoxSaveCard.getVisibility() == 0 && this.activity.checkBoxSaveCard.isChecked()) {
            // The first check fires only when every field is empty and both expiry parts are null.
            if (this.activity.cardNum.getText().toString().equals("") && this.activity.cvv.getText().toString().equalsIgnoreCase("") && this.activity.expiry.getMonth() == null && this.activity.expiry.getYear() == null) {
                Toast.makeText(this.activity, "Please enter complete details", 0).show();
                Log.e("cvv value", this.activity.cvv.getText().toString());
            } else if (this.activity.expiry.getMonth() == null || this.activity.expiry.getYear() == null) {
                Toast.makeText(this.activity, "Please enter expiry details", 0).show();
            } else if (this.activity.cvv.getText().toString().equalsIgnoreCase("")) {
                Toast.makeText(this.activity, "Please enter cvv", 0).show();
            } else {
                // Both expiry parts are non-null here.
                String cardNumber = this.activity.cardNum.getText().toString();
                String exp_mnth = this.activity.expiry.getMonth().toString();
                String exp_year = this.activity.expiry.getYear().toString();
                String unique_code = this.activity.cvv.getText().toString();
                // The card is kept on the activity so later steps can read the same instance.
                this.activity.card = new Card(cardNumber, exp_mnth, exp_year, unique_code, "Quickli", this.activity.mode);
                if (this.activity.card != null) {
                    // Saving a card requires a logged-in Citrus user.
                    if (User.isUserLoggedIn(this.activity)) {
                        // Saving is asynchronous; the bill is fetched later, in
                        // CreditCardActivity$3$1, after the save succeeds.
                        Savecard savecard = new Savecard(this.activity, new CreditCardActivity$3$1(this));
                        Card[] cards = {this.activity.card};
                        if (!(savecard instanceof AsyncTask)) {
                            savecard.execute(cards);
                        } else {
                            AsyncTaskInstrumentation.execute((AsyncTask) savecard, cards);
                        }
                    } else {
                        Toast.makeText(this.activity.getApplicationContext(), "Bind the user before saving card details.", 1).show();
                    }
                } else {
                    Toast.makeText(this.activity.getApplicationContext(), "Enter Card Details.", 1).show();
                }
            }
        } else if (this.activity.cardNum.getText().toString().equals("") && this.activity.cvv.getText().toString().equalsIgnoreCase("") && this.activity.expiry.getMonth() == null && this.activity.expiry.getYear() == null) {
            Toast.makeText(this.activity, "Please enter complete details", 0).show();
            Log.e("cvv value", this.activity.cvv.getText().toString());
        } else if (this.activity.expiry.getMonth() == null || this.activity.expiry.getYear() == null) {
            Toast.makeText(this.activity, "Please enter expiry details", 0).show();
        } else if (this.activity.cvv.getText().toString().equalsIgnoreCase("")) {
            Toast.makeText(this.activity, "Please enter cvv", 0).show();
        } else {
            // No card is built or saved on this path; the bill request is started right away.
            if (!this.activity.isFinishing()) {
                this.activity.pDialog = ProgressDialog.show(this.activity, "Please wait", "Redirecting you to Payment Gateway", true);
                this.activity.pDialog.setCancelable(false);
            }
            // Logs the same event as the save path, so both routes are counted alike.
            Answers.getInstance().logCustom(new CustomEvent("Click on Citrus to pay" + this.activity.shared.getString("store_id", "")));
            // CreditCardActivity$3$2 routes the bill to cardpay rather than cardpay1.
            GetBill bill = new GetBill(CreditCardActivity.BILL_URL, this.payTo.floatValue(), new CreditCardActivity$3$2(this));
            Void[] params = new Void[0];
            if (!(bill instanceof AsyncTask)) {
                bill.execute(params);
            } else {
                AsyncTaskInstrumentation.execute((AsyncTask) bill, params);
            }
        }
    }
}
