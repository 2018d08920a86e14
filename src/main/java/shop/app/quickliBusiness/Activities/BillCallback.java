/*
 * Receives the result of the bill request started by PayButtonClickListener. When no error is
 * reported, it hands the result to the activity's tokenpay, together with the chosen card token
 * and the CVV the activity holds at that moment.
 */
package shop.app.quickliBusiness.Activities;

import android.text.TextUtils;

import com.citrus.mobile.Callback;

class BillCallback implements Callback {
    final PayButtonClickListener payButtonListener;
    final String token;

    BillCallback(final PayButtonClickListener listener, final String token) {
        payButtonListener = listener;
        this.token = token;
    }

    @Override
    public void onTaskexecuted(String res, String error) {
        if (TextUtils.isEmpty(error)) {
            payButtonListener.itemListener.savedCardsCallback.activity.tokenpay(res, token, payButtonListener.itemListener.savedCardsCallback.activity.cvv);
        }
    }
}
