/*
 * Configures the Citrus SDK environment and credentials on each tap, then either starts a Binduser
 * task with the saved email and phone or opens AddMoneyActivity. The task starts only when no user
 * is logged in and both stored values are non-empty. Every other case goes straight to
 * AddMoneyActivity.
 */
package shop.app.quickliBusiness.Activities;

import android.content.Intent;
import android.view.View;

import com.citrus.asynch.Binduser;
import com.citrus.mobile.Config;
import com.citrus.mobile.User;

class AddMoneyClickListener implements View.OnClickListener {
    final PayUsing activity;

    AddMoneyClickListener(final PayUsing activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The SDK settings are applied on every click, ahead of the login check and any task that
        // follows it.
        Config.setEnv("production");
        Config.setupSignupId("YOUR_CITRUS_SIGNUP_ID");
        Config.setupSignupSecret("YOUR_CITRUS_SIGNUP_SECRET");
        Config.setSigninId("YOUR_CITRUS_SIGNIN_ID");
        Config.setSigninSecret("YOUR_CITRUS_SIGNIN_SECRET");
        // Missing keys read as empty strings, which send the flow to AddMoneyActivity instead of
        // Binduser.
        final String em = activity.shared.getString("email", "");
        final String mob = activity.shared.getString("phone", "");
        if (!User.isUserLoggedIn(activity)) {
            if (!em.equalsIgnoreCase("") && em != "" && !mob.equalsIgnoreCase("") && mob != "") {
                // The task's result goes to the activity's own callback, not back to this
                // listener.
                new Binduser(activity, activity.callback).execute(em, mob);
            } else {
                final Intent intent = new Intent(activity, AddMoneyActivity.class);
                activity.startActivity(intent);
            }
        } else {
            final Intent intent = new Intent(activity, AddMoneyActivity.class);
            activity.startActivity(intent);
        }
    }
}
