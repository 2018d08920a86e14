/*
 * Opens the support pop-up on the completed-deliveries activity by calling showSupportPopUp, the
 * same call the other support listener makes.
 */
package shop.app.quickliBusiness.Activities;

import android.view.View;

class CompletedDeliveriesSupportAltListener implements View.OnClickListener {
    final CompletedDeliveriesActivity activity;

    CompletedDeliveriesSupportAltListener(CompletedDeliveriesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showSupportPopUp();
    }
}
