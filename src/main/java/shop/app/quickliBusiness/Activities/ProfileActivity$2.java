package shop.app.quickliBusiness.Activities;

import android.view.View;

/**
 * Click handler for the email row on the profile screen.
 */
class ProfileActivity$2 implements View.OnClickListener {
    final ProfileActivity activity;

    ProfileActivity$2(ProfileActivity profileActivity) {
        this.activity = profileActivity;
    }

    @Override
    public void onClick(View view) {
        /**
         opening update email dialog.
         */
        activity.alerDialogUpdateForEmail();
    }
}
