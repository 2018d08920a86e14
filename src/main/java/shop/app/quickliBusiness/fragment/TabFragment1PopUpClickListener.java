/*
 * Each click on the attached view calls getPopUp on the TabFragment1 this listener was built with.
 */
package shop.app.quickliBusiness.fragment;

import android.view.View;

class TabFragment1PopUpClickListener implements View.OnClickListener {
    final TabFragment1 fragment;

    TabFragment1PopUpClickListener(final TabFragment1 tabFragment1) {
        this.fragment = tabFragment1;
    }

    @Override
    public void onClick(View view) {
        fragment.getPopUp();
    }
}
