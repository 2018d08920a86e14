package shop.app.quickliBusiness.Activities;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.citrus.mobile.Callback;
import com.newrelic.agent.android.instrumentation.AsyncTaskInstrumentation;

/**
 * Handles the Savecard result for the listener in CreditCardActivity$2.
 */
class CreditCardActivity$2$1 implements Callback {
    final CreditCardActivity$2 parent;

    CreditCardActivity$2$1(CreditCardActivity$2 parent) {
        this.parent = parent;
    }

    @Override // com.citrus.mobile.Callback
    public void onTaskexecuted(String success, String msg) {
        // An empty msg means the save request returned without error.
        if (TextUtils.isEmpty(msg)) {
            Log.d("secret", ">>>>>>" + success);
            // Only this exact substring counts as success; any other reply with an empty msg ends
            // silently.
            if (success.contains("card saved successfully!")) {
                this.parent.activity.saved = true;
                // Showing a dialog on a finishing activity would fail, so the dialog is skipped
                // then.
                if (!this.parent.activity.isFinishing()) {
                    this.parent.activity.pDialog = ProgressDialog.show(this.parent.activity, "Please wait", "Redirecting you to Payment Gateway", true);
                    this.parent.activity.pDialog.setCancelable(false);
                }
                // The amount comes from the Float given to the listener, unboxed to a primitive
                // float.
                GetBill bill = new GetBill(CreditCardActivity.BILL_URL, this.parent.payTo.floatValue(), new CreditCardActivity$2$1$1(this));
                Void[] params = new Void[0];
                // GetBill is passed to the instrumentation wrapper when it is an AsyncTask, and
                // run directly otherwise.
                if (!(bill instanceof AsyncTask)) {
                    bill.execute(params);
                } else {
                    AsyncTaskInstrumentation.execute((AsyncTask) bill, params);
                }
                return;
            }
            return;
        }
        // Duration 1 is Toast.LENGTH_LONG.
        Toast.makeText(this.parent.activity.getApplicationContext(), msg + "!", 1).show();
    }
}
