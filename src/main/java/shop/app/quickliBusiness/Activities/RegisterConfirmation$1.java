package shop.app.quickliBusiness.Activities;

import android.content.Intent;
import android.view.View;

/**
 * Click handler that goes back to the sign-up screen after registration.
 */
class RegisterConfirmation$1 implements View.OnClickListener {
    final RegisterConfirmation activity;

    RegisterConfirmation$1(RegisterConfirmation registerConfirmation) {
        this.activity = registerConfirmation;
    }

    @Override
    public void onClick(View view) {
        Intent setIntent = new Intent(activity, SignUpActivity.class);
        activity.startActivity(setIntent);
        // finish removes the confirmation screen so back does not return to it.
        activity.finish();
    }
}
