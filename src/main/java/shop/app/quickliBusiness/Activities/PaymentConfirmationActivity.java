/*
 * Adds the pending recharge to the stored delivery balance for display and leaves saving the sum
 * to Done, which also opens the main screen. Nothing is written until Done is pressed.
 */
package shop.app.quickliBusiness.Activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import shop.app.quickliBusiness.R;

/**
 * Confirms a recharge: shows the amount added ("amountRecharge") and the new delivery balance,
 * which Done stores before going back to the main screen.
 */
public class PaymentConfirmationActivity extends AppCompatActivity {

    SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_confirmation);
        SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(this);
        editor = shared.edit();
        String amountRecharge = shared.getString("amountRecharge", "0");
        // Both values are decimal strings defaulting to "0": balance "150" plus recharge "50"
        // gives 200.0, shown as "₹200.0". A non-number in either value throws here.
        float amountAfterRecharge = Float.parseFloat(shared.getString("delivery_amount", "0")) + Float.parseFloat(amountRecharge);
        ((TextView) findViewById(R.id.confirmation_recharged)).setText("₹" + amountRecharge);
        ((TextView) findViewById(R.id.confirmation_balance)).setText("₹" + amountAfterRecharge);
        // The sum is computed once and handed to the listener, so Done stores exactly the balance
        // that was shown.
        findViewById(R.id.confirmation_done).setOnClickListener(new DoneClickListener(this, amountAfterRecharge));
    }

    static class DoneClickListener implements View.OnClickListener {
        final PaymentConfirmationActivity activity;
        final float amountAfterRecharge;

        DoneClickListener(PaymentConfirmationActivity activity, float f) {
            this.activity = activity;
            amountAfterRecharge = f;
        }

        @Override
        public void onClick(View view) {
            /**
             putting new amount back to shared prefs.
             */
            activity.editor.putString("delivery_amount", String.valueOf(amountAfterRecharge));
            // commit writes synchronously, so the new balance is saved before the main screen is
            // started.
            activity.editor.commit();

            Intent setIntent;
            setIntent = new Intent(activity, MainActivityDummy.class);
            activity.startActivity(setIntent);

        }
    }
}
