/*
 * Collapses an expanded process menu on any touch and returns true to consume the event. Unlike
 * the overlay listeners, it leaves imageView's visibility untouched.
 */
package shop.app.quickliBusiness.fragment;

import android.view.MotionEvent;
import android.view.View;

class TabFragment1SecondCollapseOnTouchListener implements View.OnTouchListener {
    final TabFragment1 fragment;

    TabFragment1SecondCollapseOnTouchListener(final TabFragment1 tabFragment1) {
        this.fragment = tabFragment1;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if(fragment.process.isExpanded())
        {
            fragment.process.collapse();
        }
        return true;
    }
}
