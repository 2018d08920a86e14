package shop.app.quickliBusiness.Activities;

import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import com.citrus.asynch.Savecard;
import com.citrus.card.Card;
import com.citrus.mobile.User;
import com.newrelic.agent.android.instrumentation.AsyncTaskInstrumentation;

/**
 * Click handler that saves the card first and only then fetches the bill.
 */
class CreditCardActivity$2 implements View.OnClickListener {
    final CreditCardActivity activity;
    final Float payTo;

    CreditCardActivity$2(CreditCardActivity activity, Float payTo) {
        this.activity = activity;
        this.payTo = payTo;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        // Rejects when any field is empty or the expiry lacks its month or year, so the card is
        // built from complete details only.
        if (this.activity.cardNum.getText().toString().equals("") || this.activity.cvv.getText().toString().equals("") || this.activity.expiry.getMonth() == null || this.activity.expiry.getYear() == null) {
            Toast.makeText(this.activity, "Please enter complete details", 0).show();
            return;
        }
        String cardNumber = this.activity.cardNum.getText().toString();
        // The check above leaves both expiry parts non-null here.
        String exp_mnth = this.activity.expiry.getMonth().toString();
        String exp_year = this.activity.expiry.getYear().toString();
        String unique_code = this.activity.cvv.getText().toString();
        this.activity.card = new Card(cardNumber, exp_mnth, exp_year, unique_code, "Quickli", this.activity.mode);
        if (this.activity.card != null) {
            // Savecard needs a logged-in user; otherwise a toast is shown and no request is made.
            if (User.isUserLoggedIn(this.activity)) {
                Savecard savecard = new Savecard(this.activity, new CreditCardActivity$2$1(this));
                // Savecard takes its card as a varargs array holding the single entered card.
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
}
