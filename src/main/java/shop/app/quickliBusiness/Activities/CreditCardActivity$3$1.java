package shop.app.quickliBusiness.Activities;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.citrus.mobile.Callback;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.newrelic.agent.android.instrumentation.AsyncTaskInstrumentation;

/**
 * Save-card callback for CreditCardActivity$3; it differs from the $2 version only by logging an
 * event.
 */
class CreditCardActivity$3$1 implements Callback {
    final CreditCardActivity$3 parent;

    CreditCardActivity$3$1(CreditCardActivity$3 parent) {
        this.parent = parent;
    }

    @Override // com.citrus.mobile.Callback
    public void onTaskexecuted(String success, String msg) {
        if (TextUtils.isEmpty(msg)) {
            Log.d("secret", ">>>>>>" + success);
            // Matches on reply text, so the bill is fetched only when this phrase is present.
            if (success.contains("card saved successfully!")) {
                this.parent.activity.saved = true;
                // Guards against showing a dialog on an activity that is finishing.
                if (!this.parent.activity.isFinishing()) {
                    this.parent.activity.pDialog = ProgressDialog.show(this.parent.activity, "Please wait", "Redirecting you to Payment Gateway", true);
                    // Makes the dialog non-cancelable so the user cannot dismiss it while the bill
                    // request is in flight.
                    this.parent.activity.pDialog.setCancelable(false);
                }
                // The event name is the fixed text followed by the stored store_id, or by nothing
                // when that key is absent.
                Answers.getInstance().logCustom(new CustomEvent("Click on Citrus to pay" + this.parent.activity.shared.getString("store_id", "")));
                GetBill bill = new GetBill(CreditCardActivity.BILL_URL, this.parent.payTo.floatValue(), new CreditCardActivity$3$1$1(this));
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
        Toast.makeText(this.parent.activity.getApplicationContext(), msg + "!", 1).show();
    }
}
