package shop.app.quickliBusiness.Activities;

import android.text.TextUtils;
import android.util.Log;

import com.citrus.mobile.Callback;

/**
 * Bill callback for paying without saving the card; it calls cardpay, not cardpay1.
 */
class CreditCardActivity$3$2 implements Callback {
    final CreditCardActivity$3 parent;

    CreditCardActivity$3$2(CreditCardActivity$3 parent) {
        this.parent = parent;
    }

    @Override // com.citrus.mobile.Callback
    public void onTaskexecuted(String bill, String error) {
        // Proceeds only when the error is empty or null; otherwise the progress dialog closes and
        // the error is shown.
        if (TextUtils.isEmpty(error)) {
            this.parent.activity.cardpay(bill);
            Log.d("secret", bill + "");
        } else {
            this.parent.activity.showToast("", error);
        }
    }
}
