/*
 * Click handler that first closes the "process" floating menu of SubmitOrderDetailsDummy if it is
 * open, then asks the activity to show its pop-up through getPopUp.
 */
package shop.app.quickliBusiness.Activities;

import android.view.View;

class SubmitOrderDetailPopUpClickListener implements View.OnClickListener {
    final SubmitOrderDetailsDummy activity;

    SubmitOrderDetailPopUpClickListener(SubmitOrderDetailsDummy submitOrderDetailActivity) {
        this.activity = submitOrderDetailActivity;
    }

    @Override
    public void onClick(View v) {
        if (activity.process.isExpanded()) {
            activity.process.collapse();
        }
        activity.getPopUp();
    }
}
