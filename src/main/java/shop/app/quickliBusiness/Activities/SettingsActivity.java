/*
 * Shows the settings rows from the settings_items string array and opens a screen for the tapped
 * row. SettingsItemClickListener maps positions 0, 1 and 2 to ProfileActivity,
 * UsersecurityActivity and NotificationSettingsDummy, so the array's order has to match that
 * mapping.
 */
package shop.app.quickliBusiness.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import shop.app.quickliBusiness.R;

/**
 * Settings list: Profile, Security, Notifications, in the row order SettingsItemClickListener maps.
 */
public class SettingsActivity extends AppCompatActivity {

    ListView settingsList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("Settings");
        settingsList = (ListView) findViewById(R.id.settingsList);
        settingsList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.settings_items)));
        settingsList.setOnItemClickListener(new SettingsItemClickListener(this));
    }

    static class SettingsItemClickListener implements AdapterView.OnItemClickListener {
        final SettingsActivity activity;

        SettingsItemClickListener(SettingsActivity settingsActivity) {
            this.activity = settingsActivity;
        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // Positions are checked one by one, and a position past 2 opens nothing. Each Intent
            // is built from the application context but started from the activity.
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
}
