package shop.app.quickliBusiness.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.getbase.floatingactionbutton.FloatingActionsMenu;

import shop.app.quickliBusiness.Activities.AvailableRunnersFragment;
import shop.app.quickliBusiness.Activities.Constant;
import shop.app.quickliBusiness.Activities.RechargePopUp;
import shop.app.quickliBusiness.R;

/**
 * The "Book" tab: the booking screen (runners around when random pickup is on) under a floating
 * menu whose "Recharge" action opens the recharge pop-up.
 */
public class TabFragment1 extends Fragment {

    FloatingActionsMenu process;
    /**
     * Dims the booking screen while the floating menu is open.
     */
    ImageView imageView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tab_fragment_1, container, false);
        process = (FloatingActionsMenu) view.findViewById(R.id.process);
        imageView = (ImageView) view.findViewById(R.id.overlay);
        process.setOnFloatingActionsMenuUpdateListener(new TabFragment1MenuUpdateListener(this));
        imageView.setOnClickListener(new TabFragment1OverlayClickListener(this));
        view.findViewById(R.id.recharge).setOnClickListener(new TabFragment1PopUpClickListener(this));
        // Touches that reach the booking screen's background or the menu's own area close it.
        view.findViewById(R.id.bookContainer).setOnTouchListener(new TabFragment1CollapseOnTouchListener(this));
        process.setOnTouchListener(new TabFragment1SecondCollapseOnTouchListener(this));

        Fragment bookFragment;
        // A missing preference reads as "" and falls back to ViewPagerFragment. Only "yes", in any
        // case, selects the runners screen.
        if (PreferenceManager.getDefaultSharedPreferences(getActivity()).getString(Constant.SharedPrefs.RANDOM_PICK, "").equalsIgnoreCase("yes")) {
            bookFragment = new AvailableRunnersFragment();
        } else {
            bookFragment = new ViewPagerFragment();
        }
        // replace rather than add, so a rebuilt view never stacks a second booking screen in
        // bookContainer.
        getChildFragmentManager().beginTransaction().replace(R.id.bookContainer, bookFragment).commit();
        return view;
    }

    /**
     * The recharge pop-up; a Citrus binding it starts reports back through showToast.
     */
    public void getPopUp() {
        // The pop-up holds a callback to this fragment, which routes its result to showToast.
        RechargePopUp.show(getActivity(), new TabFragment1Callback(this));
    }

    /**
     * Result of a Citrus task: the message, or the error when there is no message.
     */
    void showToast(String success, String error) {
        // An empty or null message falls back to the error text. Either Citrus result, bind or
        // recharge, ends here.
        Toast.makeText(getActivity(), TextUtils.isEmpty(success) ? error : success, Toast.LENGTH_SHORT).show();
    }
}
