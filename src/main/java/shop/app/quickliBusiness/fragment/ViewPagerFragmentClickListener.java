/*
 * On click, opens SubmitOrderDetailsDummy from the ViewPagerFragment's host activity. The pickup
 * address, location and city extras are each set to an empty string.
 */
package shop.app.quickliBusiness.fragment;

import android.content.Intent;
import android.view.View;

import shop.app.quickliBusiness.Activities.SubmitOrderDetailsDummy;

class ViewPagerFragmentClickListener implements View.OnClickListener {
    final ViewPagerFragment fragment;

    ViewPagerFragmentClickListener(final ViewPagerFragment viewPagerFragment) {
        this.fragment = viewPagerFragment;
    }

    @Override
    public void onClick(View v) {
        // The comparison ignores case, so "yes" or "YES" also match. A missing "randomPick" value
        // defaults to "" and takes the else branch.
        if(fragment.shared.getString("randomPick","").equalsIgnoreCase("Yes")){
            Intent i = new Intent(fragment.getActivity(), SubmitOrderDetailsDummy.class);
            // The empty extras are set explicitly, so the started screen finds the keys present
            // with an empty string value.
            i.putExtra("pickupAddress", "");
            i.putExtra("pickupLocation", "");
            i.putExtra("pickupCity", "");
            fragment.startActivity(i);
        } else{
            Intent i = new Intent(fragment.getActivity(), SubmitOrderDetailsDummy.class);
            i.putExtra("pickupAddress", "");
            i.putExtra("pickupLocation", "");
            i.putExtra("pickupCity", "");
            fragment.startActivity(i);
        }
    }
}
