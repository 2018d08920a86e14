/*
 * Forwards the message and error from a Citrus SDK task to the PayUsing activity's showToast.
 */
package shop.app.quickliBusiness.Activities;

import com.citrus.mobile.Callback;

class ToastCallback implements Callback {
    final PayUsing activity;

    ToastCallback(final PayUsing activity) {
        this.activity = activity;
    }

    @Override
    public void onTaskexecuted(String msg, String error) {
        activity.showToast(msg, error);
    }
}
