/*
 * Delegates a click to the change-password activity's updatePassword method and holds nothing but
 * that activity.
 */
package shop.app.quickliBusiness.Activities;

import android.view.View;

class ChangePasswordUpdateListener implements View.OnClickListener {
    final ChangePasswordActivity activity;

    ChangePasswordUpdateListener(ChangePasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.updatePassword();
    }
}
