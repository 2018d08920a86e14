package shop.app.quickliBusiness.Activities;

import android.text.TextUtils;
import android.util.Log;

import com.citrus.mobile.Callback;

/**
 * Receives the bill after a saved card, for the listener in CreditCardActivity$3.
 */
class CreditCardActivity$3$1$1 implements Callback {
    final CreditCardActivity$3$1 parent;

    CreditCardActivity$3$1$1(CreditCardActivity$3$1 parent) {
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
