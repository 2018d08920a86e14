/*
 * Routes a click to the completed-deliveries activity's showRatePopup method, keeping only the
 * activity it was built with.
 */
package shop.app.quickliBusiness.Activities;

import android.view.View;

class CompletedDeliveriesRateListener implements View.OnClickListener {
    final CompletedDeliveriesActivity activity;

    CompletedDeliveriesRateListener(CompletedDeliveriesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showRatePopup();
    }
}
