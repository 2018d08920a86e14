/*
 * Delegates a click to the change-password activity's resendOTP method and holds nothing but that
 * activity.
 */
package shop.app.quickliBusiness.Activities;

import android.view.View;

class ChangePasswordResendListener implements View.OnClickListener {
    final ChangePasswordActivity activity;

    ChangePasswordResendListener(ChangePasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.resendOTP();
    }
}
