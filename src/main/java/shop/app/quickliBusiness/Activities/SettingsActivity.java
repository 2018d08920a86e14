package shop.app.quickliBusiness.Activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import shop.app.quickliBusiness.R;

/**
 * Settings list: Profile, Security, Notifications, in the row order SettingsActivity$1 maps.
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
        settingsList.setOnItemClickListener(new SettingsActivity$1(this));
    }
}
