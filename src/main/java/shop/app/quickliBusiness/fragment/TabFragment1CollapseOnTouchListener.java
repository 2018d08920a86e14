/*
 * Collapses the fragment's process menu if it is expanded. It returns true for every touch,
 * consuming the event so the touched view's own touch handling does not run.
 */
package shop.app.quickliBusiness.fragment;

import android.view.MotionEvent;
import android.view.View;

class TabFragment1CollapseOnTouchListener implements View.OnTouchListener {
    final TabFragment1 fragment;

    TabFragment1CollapseOnTouchListener(final TabFragment1 tabFragment1) {
        this.fragment  = tabFragment1;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if(fragment.process.isExpanded())
        {
            fragment.process.collapse();

        }

        return true;
    }
}
