/*
 * Shows the fragment's imageView while the floating actions menu is expanded and hides it when the
 * menu collapses.
 */
package shop.app.quickliBusiness.fragment;

import android.view.View;

import com.getbase.floatingactionbutton.FloatingActionsMenu;

class TabFragment1MenuUpdateListener implements FloatingActionsMenu.OnFloatingActionsMenuUpdateListener {
    final TabFragment1 fragment;

    TabFragment1MenuUpdateListener(final TabFragment1 tabFragment1) {
        this.fragment = tabFragment1;
    }

    @Override
    public void onMenuExpanded() {
        fragment.imageView.setVisibility(View.VISIBLE);
        // setAlpha takes a value from 0 to 255, so 200 leaves the image about 78% opaque.
        fragment.imageView.setAlpha(200);
    }

    @Override
    public void onMenuCollapsed() {
        // GONE removes the view from layout, not just from sight.
        fragment.imageView.setVisibility(View.GONE);
    }
}
