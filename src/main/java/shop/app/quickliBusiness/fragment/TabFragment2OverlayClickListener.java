/*
 * On click, collapses TabFragment2's process menu if it is expanded. In both branches it sets the
 * image view given at construction to GONE.
 */
package shop.app.quickliBusiness.fragment;

import android.view.View;
import android.widget.ImageView;

class TabFragment2OverlayClickListener implements View.OnClickListener {
    final TabFragment2 fragment;
    final ImageView imageView;

    TabFragment2OverlayClickListener(final TabFragment2 tabFragment2, final ImageView imageView) {
        this.fragment = tabFragment2;
        this.imageView = imageView;
    }

    @Override
    public void onClick(View v) {
        // A click always hides the image view, whether or not the menu needed collapsing.
        if(fragment.process.isExpanded()){
            fragment.process.collapse();
            imageView.setVisibility(View.GONE);
        }
        else
        {
            imageView.setVisibility(View.GONE);
        }
    }
}
