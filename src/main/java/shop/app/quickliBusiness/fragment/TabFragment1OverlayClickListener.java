/*
 * On click, collapses the process menu if it is expanded. Both branches set the fragment's
 * imageView to GONE, so every click leaves it hidden.
 */
package shop.app.quickliBusiness.fragment;

import android.view.View;

class TabFragment1OverlayClickListener implements View.OnClickListener {
    final TabFragment1 fragment;

    TabFragment1OverlayClickListener(final TabFragment1 tabFragment1) {
        this.fragment = tabFragment1;
    }

    @Override
    public void onClick(View v) {
        if(fragment.process.isExpanded())
        {
            fragment.process.collapse();
            fragment.imageView.setVisibility(View.GONE);
        }
        else
        {
            fragment.imageView.setVisibility(View.GONE);
        }
    }
}
