package shop.app.quickliBusiness.Activities;

import android.content.Intent;
import android.view.View;

/**
 * Click handler that stores the balance after a recharge and sends the user back to the main
 * screen.
 */
class PaymentConfirmationActivity$1 implements View.OnClickListener {
    final PaymentConfirmationActivity activity;
    final float amountAfterRecharge;

    PaymentConfirmationActivity$1(PaymentConfirmationActivity activity, float f) {
        this.activity = activity;
        amountAfterRecharge = f;
    }

    @Override
    public void onClick(View view) {
        /**
         putting new amount back to shared prefs.
         */
        activity.editor.putString("delivery_amount", String.valueOf(amountAfterRecharge));
        // commit writes synchronously, so the new amount is saved before the next screen starts
        // and reads it.
        activity.editor.commit();

        Intent setIntent;
        setIntent = new Intent(activity, MainActivityDummy.class);
        activity.startActivity(setIntent);

    }
}
