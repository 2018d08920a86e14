package shop.app.quickliBusiness.Activities;

import android.content.Intent;
import android.view.View;

/**
 * Click handler that opens the screen for changing the store location.
 */
class ProfileActivity$4 implements View.OnClickListener {
    final ProfileActivity activity;

    ProfileActivity$4(ProfileActivity profileActivity) {
        this.activity = profileActivity;
    }

    @Override
    public void onClick(View view) {
        Intent setIntent;
        // The profile activity stays on the back stack, so back returns to it.
        setIntent = new Intent(activity, UpdateStoreLocation.class);
        activity.startActivity(setIntent);
    }
}
