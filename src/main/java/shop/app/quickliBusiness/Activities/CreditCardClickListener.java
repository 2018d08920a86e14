/*
 * Logs a "Credit card" click event to the activity's analytics tracker, then opens
 * CreditCardActivity. The payable and recharge amounts given at construction are passed on
 * unchanged as extras, with mode "credit".
 */
package shop.app.quickliBusiness.Activities;

import android.content.Intent;
import android.view.View;

import com.google.android.gms.analytics.HitBuilders;

class CreditCardClickListener implements View.OnClickListener {
    final PayOptionsActivity activity;
    final String payable;
    final String recharge;

    CreditCardClickListener(final PayOptionsActivity activity, final String loanPaybleAmt, final String bankDeposit) {
        this.activity = activity;
        payable = loanPaybleAmt;
        recharge = bankDeposit;
    }

    @Override
    public void onClick(View v) {
        activity.mTracker.setScreenName("PayOptionsActivity");
        activity.mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Credit card")
                .setAction("Click")
                .build());
        Intent intent = new Intent(activity, CreditCardActivity.class);
        intent.putExtra("payable_amount", payable);
        intent.putExtra("recharge_amount", recharge);
        // DebitCardClickListener starts the same activity with mode "debit", so this extra is what
        // tells the two flows apart.
        intent.putExtra("mode", "credit");
        activity.startActivity(intent);
    }
}
