/*
 * Shows or hides the NEFT section in PayUsing: it calls expand when the section is GONE and
 * collapse when it is visible or invisible.
 */
package shop.app.quickliBusiness.Activities;

import android.view.View;

class ToggleClickListener implements View.OnClickListener {
    final PayUsing activity;

    ToggleClickListener(final PayUsing activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.relativePyUsingNeft.getVisibility() == View.GONE) {
            activity.expand();
        } else {
            activity.collapse();
        }
    }
}
