package shop.app.quickliBusiness.Activities;

import com.citrus.mobile.Callback;

/**
 * Forwards the result of a Citrus task to the activity as a toast.
 */
class CreditCardActivity$1 implements Callback {
    final CreditCardActivity activity;

    CreditCardActivity$1(CreditCardActivity activity) {
        this.activity = activity;
    }

    @Override // com.citrus.mobile.Callback
    public void onTaskexecuted(String success, String msg) {
        // Both strings are passed through unchanged; the activity decides how to show them.
        this.activity.showToast(success, msg);
    }
}
