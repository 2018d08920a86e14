/*
 * Click handler for an image laid over the "process" floating menu of SubmitOrderDetailsDummy: a
 * tap hides the image and, when the menu is open, collapses it first.
 */
package shop.app.quickliBusiness.Activities;

import android.view.View;
import android.widget.ImageView;

class SubmitOrderDetailImageClickListener implements View.OnClickListener {
    final SubmitOrderDetailsDummy activity;
    final ImageView view;

    SubmitOrderDetailImageClickListener(SubmitOrderDetailsDummy submitOrderDetailActivity, ImageView imageView) {
        this.activity = submitOrderDetailActivity;
        this.view = imageView;
    }

    @Override
    public void onClick(View v) {
        if (activity.process.isExpanded()) {
            activity.process.collapse();
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.GONE);
        }
    }
}
