/*
 * Opens the support pop-up on the completed-deliveries activity by calling showSupportPopUp,
 * keeping only that activity.
 */
package shop.app.quickliBusiness.Activities;

import android.view.View;

class CompletedDeliveriesSupportListener implements View.OnClickListener {
    final CompletedDeliveriesActivity activity;

    CompletedDeliveriesSupportListener(CompletedDeliveriesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showSupportPopUp();
    }
}
