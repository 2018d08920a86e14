/*
 * Runs once, just before the NEFT section in PayUsing is drawn. It unregisters itself, hides the
 * section and measures its natural height, so the activity can build a slide animator from 0 to
 * that height.
 */
package shop.app.quickliBusiness.Activities;

import android.view.View;
import android.view.ViewTreeObserver;

class ExpandOnPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    final PayUsing activity;

    ExpandOnPreDrawListener(final PayUsing activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreDraw() {
        activity.relativePyUsingNeft.getViewTreeObserver().removeOnPreDrawListener(this);
        activity.relativePyUsingNeft.setVisibility(View.GONE);
        // UNSPECIFIED specs let the view report its full content height even while it is GONE.
        final int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        final int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        activity.relativePyUsingNeft.measure(widthSpec, heightSpec);

        activity.mAnimator = activity.slideAnimator(0, activity.relativePyUsingNeft.getMeasuredHeight());
        return true;
    }
}
