/*
 * Starts the sign-up screen when clicked, building the intent from the confirmation activity's
 * application context and launching it through that activity.
 */
package shop.app.quickliBusiness.Activities;

import android.content.Intent;
import android.view.View;

class ConfirmationSignUpListener implements View.OnClickListener {
    final ConfirmationActivity activity;

    ConfirmationSignUpListener(ConfirmationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity.getApplicationContext(), SignUpActivity.class);
        activity.startActivity(intent);
    }
}
