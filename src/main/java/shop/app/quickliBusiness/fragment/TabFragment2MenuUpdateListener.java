/*
 * Shows an image view at partial opacity while the floating actions menu is expanded and hides it
 * when the menu collapses. The view is supplied at construction rather than read from the
 * fragment.
 */
package shop.app.quickliBusiness.fragment;

import android.view.View;
import android.widget.ImageView;

import com.getbase.floatingactionbutton.FloatingActionsMenu;

class TabFragment2MenuUpdateListener implements FloatingActionsMenu.OnFloatingActionsMenuUpdateListener {
    final TabFragment2 fragment;
    final ImageView imageView;

    TabFragment2MenuUpdateListener(final TabFragment2 tabFragment2, final ImageView imageView) {
        this.fragment = tabFragment2;
        this.imageView = imageView;
    }

    @Override
    public void onMenuExpanded() {
        imageView.setVisibility(View.VISIBLE);
        // An alpha of 200 on the 0 to 255 scale leaves the image about 78% opaque.
        imageView.setAlpha(200);
    }

    @Override
    public void onMenuCollapsed() {
        imageView.setVisibility(View.GONE);
    }
}
