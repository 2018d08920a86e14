package shop.app.quickliBusiness.Activities;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

/**
 * Opens a settings screen for the tapped list row; other rows do nothing.
 */
class SettingsActivity$1 implements android.widget.AdapterView.OnItemClickListener {
    final SettingsActivity activity;

    SettingsActivity$1(SettingsActivity settingsActivity) {
        this.activity = settingsActivity;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Row order must match the list: 0 profile, 1 security, 2 notifications.
        if (position == 0) {
            this.activity.startActivity(new Intent(this.activity.getApplicationContext(), ProfileActivity.class));
        }
        if (position == 1) {
            this.activity.startActivity(new Intent(this.activity.getApplicationContext(), UsersecurityActivity.class));
        }
        if (position == 2) {
            this.activity.startActivity(new Intent(this.activity.getApplicationContext(), NotificationSettingsDummy.class));
        }
    }
}
