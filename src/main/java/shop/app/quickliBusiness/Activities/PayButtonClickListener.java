/*
 * Handles the pay button of an expanded saved-card row. It stores the typed CVV on
 * PayOptionsActivity and stops with a toast when it is empty. Otherwise it logs an Answers event,
 * shows a non-cancelable progress dialog and starts a GetBill request for the activity's payTo
 * amount. The bill result reaches BillCallback, which pays with the token of the card at this
 * row's index.
 */
package shop.app.quickliBusiness.Activities;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.Toast;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

class PayButtonClickListener implements View.OnClickListener {
    final SavedCardItemClickListener itemListener;
    final int index;

    PayButtonClickListener(final SavedCardItemClickListener savedCardItemClickListener, int index) {
        itemListener = savedCardItemClickListener;
        this.index = index;
    }
    @Override
    public void onClick(View v) {

        // The CVV comes from the cvvEdit set by the latest row click and is kept on the activity
        // so BillCallback can use it later.
        itemListener.savedCardsCallback.activity.cvv = itemListener.savedCardsCallback.activity.cvvEdit.getText().toString();
        if (itemListener.savedCardsCallback.activity.cvv.equalsIgnoreCase("")) {

            Toast.makeText(itemListener.savedCardsCallback.activity, "Please enter cvv.", Toast.LENGTH_LONG).show();
        }
        else
        {
            Answers.getInstance().logCustom(new CustomEvent("Click on Citrus to pay"+itemListener.savedCardsCallback.activity.sharedPreferences.getString("store_id","")));
            String token = itemListener.savedCardsCallback.activity.savedCardInfoArrayList.get(index).getToken();
            itemListener.savedCardsCallback.activity.pDialog= ProgressDialog.show(itemListener.savedCardsCallback.activity,"Please wait","Redirecting you to Payment Gateway",true);
            itemListener.savedCardsCallback.activity.pDialog.setCancelable(false);
            new GetBill(CreditCardActivity.BILL_URL, itemListener.savedCardsCallback.activity.payTo.floatValue(), new BillCallback(this, token)).execute();
        }
    }
}
