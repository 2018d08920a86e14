/*
 * Takes the row at the clicked position in the fragment's arrayList and passes its unique id and
 * delivery boy number to WaitingFragment.callEditPackageMethod.
 */
package shop.app.quickliBusiness.fragment;

import android.view.View;
import android.widget.AdapterView;

class WaitingFragmentItemClickListener implements AdapterView.OnItemClickListener {
    final WaitingFragment fragment;

    WaitingFragmentItemClickListener(final WaitingFragment waitingFragment) {
        this.fragment = waitingFragment;
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int i, final long id) {
        fragment.callEditPackageMethod(fragment.arrayList.get(i).getUniqueId(), fragment.arrayList.get(i).getDelivery_boy_number());
    }
}
