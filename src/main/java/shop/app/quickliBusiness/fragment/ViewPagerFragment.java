/*
 * Inflates a one-button booking layout and gives clicks on bookRunner to
 * ViewPagerFragmentClickListener along with this fragment. The default shared preferences are
 * loaded into the package-visible shared field each time the view is built, before the listener is
 * attached.
 */
package shop.app.quickliBusiness.fragment;

import android.app.Fragment;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import shop.app.quickliBusiness.R;

/**
 * Booking screen for stores without random pickup: one button that starts order entry.
 */
public class ViewPagerFragment extends Fragment {

    SharedPreferences shared;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_view_pager, container, false);
        shared = PreferenceManager.getDefaultSharedPreferences(getActivity());
        view.findViewById(R.id.bookRunner).setOnClickListener(new ViewPagerFragmentClickListener(this));
        return view;
    }
}
