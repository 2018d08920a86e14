/*
 * Shows the support rows from the support_items string array. The saved store name is read into
 * name before the click listener is attached, so the listener finds it already set. Which row
 * opens what is decided by SupportItemClickListener.
 */
package shop.app.quickliBusiness.Activities;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import shop.app.quickliBusiness.R;

/**
 * Support list: FAQs, conversation (under the store's name) and help, in the row order
 * SupportItemClickListener maps.
 */
public class SupportActivity extends AppCompatActivity {

    /** The store's name, given to the support conversation. */
    String name;
    ListView supportList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("Support");
        // An empty string when no store name was saved.
        name = PreferenceManager.getDefaultSharedPreferences(this).getString(Constant.SharedPrefs.STORE_NAME, "");
        supportList = (ListView) findViewById(R.id.supportList);
        supportList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.support_items)));
        supportList.setOnItemClickListener(new SupportItemClickListener(this));
    }
}
