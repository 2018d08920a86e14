/*
 * Keeps an overlay image in step with the floating menu of SubmitOrderDetailsDummy, showing it
 * while the menu is expanded and hiding it once the menu collapses.
 */
package shop.app.quickliBusiness.Activities;

import android.view.View;
import android.widget.ImageView;

import com.getbase.floatingactionbutton.FloatingActionsMenu;

class SubmitOrderDetailMenuUpdateListener implements FloatingActionsMenu.OnFloatingActionsMenuUpdateListener {
    final SubmitOrderDetailsDummy activity;
    final ImageView view;

    SubmitOrderDetailMenuUpdateListener(SubmitOrderDetailsDummy submitOrderDetailActivity, ImageView imageView) {
        this.activity = submitOrderDetailActivity;
        this.view = imageView;
    }

    @Override
    public void onMenuExpanded() {
        view.setVisibility(View.VISIBLE);
        // ImageView.setAlpha(int) takes 0 to 255, so 200 draws the image about 78 percent opaque.
        view.setAlpha(200);
    }

    @Override
    public void onMenuCollapsed() {
        view.setVisibility(View.GONE);
    }
}
