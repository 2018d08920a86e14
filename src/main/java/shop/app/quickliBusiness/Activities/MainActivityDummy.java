package shop.app.quickliBusiness.Activities;

import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

import im.delight.android.ddp.MeteorCallback;
import shop.app.quickliBusiness.Adapters.NotifsAdapter;
import shop.app.quickliBusiness.Data.UrlOfApi;
import shop.app.quickliBusiness.DatabaseHelper.DatabaseHelperClass;
import shop.app.quickliBusiness.Misc.Meteor;
import shop.app.quickliBusiness.R;
import shop.app.quickliBusiness.Receivers.RegistrationIntentService;
import shop.app.quickliBusiness.fragment.TabFragment1;
import shop.app.quickliBusiness.fragment.TabFragment2;

/**
 * Main screen: the store's name and balance in the toolbar, the "Book" and "Orders" tabs, and the
 * menu. It keeps the business options the server publishes in the preferences.
 */
public class MainActivityDummy extends AppCompatActivity implements MeteorCallback {

    /**
     * The last created main screen; the push service reads the preferences through it.
     */
    private static MainActivityDummy mainActivityDummy;

    SharedPreferences sharedPreferences;
    Toolbar toolbar;
    TextView tabBook, tabOrders;
    TabFragment1 tabFragment1;
    TabFragment2 tabFragment2;
    Meteor meteorForOptions;
    String subsIdForOptions = null;
    /**
     * Option key of each published document, as a change may carry only the new value.
     */
    HashMap<String, String> optionKeys = new HashMap<String, String>();

    public static MainActivityDummy instance() {
        return mainActivityDummy;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_dummy);
        mainActivityDummy = this;
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        tabBook = (TextView) findViewById(R.id.tabBook);
        tabOrders = (TextView) findViewById(R.id.tabOrders);
        tabFragment1 = new TabFragment1();
        tabFragment2 = new TabFragment2();
        getFragmentManager().beginTransaction().add(R.id.tabContainer, tabFragment1)
                .add(R.id.tabContainer, tabFragment2).hide(tabFragment2).commit();
        getFragmentManager().executePendingTransactions();
        tabBook.setSelected(true);
        tabBook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTab(true);
            }
        });
        tabOrders.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTab(false);
            }
        });

        meteorForOptions = new Meteor(this, UrlOfApi.webSOcketUrl);
        meteorForOptions.addCallback(this);
        meteorForOptions.connect();

        startService(new Intent(this, RegistrationIntentService.class));

        // A low balance met while paying through RazorPay comes back here to recharge.
        if (getIntent().getBooleanExtra("statusfromrazorpay", false)) {
            tabFragment1.getPopUp();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read on every return, so a recharge made meanwhile shows at once.
        setTitle(sharedPreferences.getString(Constant.SharedPrefs.STORE_NAME, ""));
        toolbar.setSubtitle("Balance: \u20B9" + sharedPreferences.getString(Constant.SharedPrefs.DELIVERY_AMOUNT, "0"));
    }

    private void showTab(boolean book) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        if (book) {
            transaction.show(tabFragment1).hide(tabFragment2);
        } else {
            transaction.show(tabFragment2).hide(tabFragment1);
        }
        transaction.commit();
        tabBook.setSelected(book);
        tabOrders.setSelected(!book);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main_dummy, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The unread count, as the push service and the receiver count it.
        int count = sharedPreferences.getInt("notificationCount", 0);
        menu.findItem(R.id.action_notifications).setTitle(getString(R.string.menu_notifications) + (count > 0 ? " (" + count + ")" : ""));
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_notifications:
                showNotifications();
                return true;
            case R.id.action_payment_history:
                startActivity(new Intent(this, PaymentHistoryActivity.class));
                return true;
            case R.id.action_settings:
                startActivity(new Intent(this, SettingsActivity.class));
                return true;
            case R.id.action_support:
                startActivity(new Intent(this, SupportActivity.class));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Lists the stored notifications (a long press removes one) and marks them all read.
     */
    private void showNotifications() {
        sharedPreferences.edit().putInt("notificationCount", 0).commit();
        RecyclerView recyclerView = new RecyclerView(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new NotifsAdapter(this, DatabaseHelperClass.getInstance(this).getAllNotifications()));
        new AlertDialog.Builder(this).setTitle(R.string.menu_notifications).setView(recyclerView)
                .setPositiveButton("Close", null).show();
    }

    @Override
    public void onConnect(boolean signedInAutomatically) {
        // Reconnects reuse the saved subscription id, as EditPackageBeforePickActivity does.
        if (subsIdForOptions == null) {
            subsIdForOptions = meteorForOptions.subscribe("business_options", new Object[]{
                    sharedPreferences.getString(Constant.SharedPrefs.STORE_ID, ""),
                    sharedPreferences.getString(Constant.SharedPrefs.SECRET_KEY, "")
            });
        } else
            meteorForOptions.subscribe(subsIdForOptions);
    }

    @Override
    public void onDisconnect() {
    }

    @Override
    public void onException(Exception e) {
        e.printStackTrace();
    }

    @Override
    public void onDataAdded(String collectionName, String documentID, String newValuesJson) {
        storeBusinessOption(collectionName, documentID, newValuesJson);
    }

    @Override
    public void onDataChanged(String collectionName, String documentID, String updatedValuesJson, String removedValuesJson) {
        storeBusinessOption(collectionName, documentID, updatedValuesJson);
    }

    @Override
    public void onDataRemoved(String collectionName, String documentID) {
    }

    /**
     * Writes intercity_allowed and payment_gateway under the preference keys the order and
     * payment screens read.
     */
    private void storeBusinessOption(String collectionName, String documentID, String valuesJson) {
        if (!collectionName.equalsIgnoreCase("manageOptions") || valuesJson == null) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(valuesJson);
            if (jsonObject.has("key")) {
                optionKeys.put(documentID, jsonObject.getString("key"));
            }
            String key = optionKeys.get(documentID);
            if (key == null || !jsonObject.has("value")) {
                return;
            }
            if (key.equalsIgnoreCase("intercity_allowed")) {
                sharedPreferences.edit().putString(Constant.SharedPrefs.INTERCITY_ALLOWED, jsonObject.getString("value")).commit();
            } else if (key.equalsIgnoreCase("payment_gateway")) {
                sharedPreferences.edit().putString(Constant.SharedPrefs.PAYMENT_GATEWAY, jsonObject.getString("value")).commit();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (meteorForOptions != null) {
            meteorForOptions.disconnect();
            meteorForOptions.removeCallbacks();
            meteorForOptions.unsubscribe(subsIdForOptions);
            subsIdForOptions = null;
        }
    }
}
