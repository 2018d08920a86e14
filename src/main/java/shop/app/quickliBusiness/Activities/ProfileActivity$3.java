package shop.app.quickliBusiness.Activities;

import android.view.View;

/**
 * Click handler that opens the profile popup window.
 */
class ProfileActivity$3 implements View.OnClickListener {
    final ProfileActivity activity;

    ProfileActivity$3(ProfileActivity profileActivity) {
        this.activity = profileActivity;
    }

    @Override
    public void onClick(View view) {
        activity.initiatePopupWindow1();
    }
}
