package shop.app.quickliBusiness.Activities;

import android.app.ProgressDialog;
import android.view.View;

/**
 * Click handler that shows a progress dialog and requests the recharge history.
 */
class PaymentHistoryActivity$1 implements View.OnClickListener {
    final PaymentHistoryActivity activity;

    PaymentHistoryActivity$1(PaymentHistoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // A new dialog is created on every click; the history call is expected to dismiss it.
        activity.pDialog = new ProgressDialog(activity.activity);
        activity.pDialog.setMessage("Fetching your recharge history...");
        activity.pDialog.show();
        activity.meteorCalling(activity.storeId, activity.secret_key);
    }
}
