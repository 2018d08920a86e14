package shop.app.quickliBusiness.Activities;

import android.text.TextUtils;
import android.util.Log;

import com.citrus.mobile.Callback;

/**
 * Final step of the save-card flow: receives the bill produced by GetBill.
 */
class CreditCardActivity$2$1$1 implements Callback {
    final CreditCardActivity$2$1 parent;

    CreditCardActivity$2$1$1(CreditCardActivity$2$1 parent) {
        this.parent = parent;
    }

    @Override // com.citrus.mobile.Callback
    public void onTaskexecuted(String bill, String error) {
        // An empty or null error means the bill is usable; on error the progress dialog closes
        // and the error is shown.
        if (TextUtils.isEmpty(error)) {
            // Reaches the activity through two parents: this callback, then the save callback,
            // then the click listener.
            this.parent.parent.activity.cardpay1(bill);
            Log.d("secret", bill + "");
        } else {
            this.parent.parent.activity.showToast("", error);
        }
    }
}
