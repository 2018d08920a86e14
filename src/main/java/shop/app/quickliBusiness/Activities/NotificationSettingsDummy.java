/*
 * Lets the store turn three SMS categories (marketing, transactional, alert) on or off. Each
 * category's state is kept as an unsubscribed flag string in the default SharedPreferences:
 * "false" means subscribed and shows the switch on, and any other value, including a missing key,
 * shows it off. A user toggle opens a confirmation dialog. Yes sends all three flags to the server
 * through a Meteor call, and No flips the switch back. A successful reply saves the flags and
 * updates the hints, while a failure restores the fields from preferences and redraws the
 * switches.
 */
package shop.app.quickliBusiness.Activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import im.delight.android.ddp.ResultListener;

import shop.app.quickliBusiness.Data.UrlOfApi;
import shop.app.quickliBusiness.Misc.Meteor;
import shop.app.quickliBusiness.R;

public class NotificationSettingsDummy extends AppCompatActivity {

    Toolbar toolbar;
    Switch markettingSwitch, transactionalSwitch, alertSwitch;
    /**
     * A new Meteor instance is created and connected for each update request.
     */
    Meteor meteorForSMSSubscription;
    String storeId, secretKey;
    SharedPreferences sharedPreferences;
    /**
     * Non-null only between the start of a request and its reply; a request started during that
     * time reuses the open dialog.
     */
    ProgressDialog progressDialog;
    /**
     * Current unsubscribed flag per category, normally "true" or "false", or empty when never
     * saved. The flags drive both the switch display and the next server request.
     */
    String isUnsubscribedMarketting, isUnsubscribedTransaction, isUnsubscribedAlert;
    TextView tvMarketing, tvTransactional, tvAlert;
    /**
     * The flags converted for the server call: "1" for unsubscribed, "0" otherwise.
     */
    String marketingRequestVal, transactionRequestVal, alertRequestVal;

    //set when a switch is toggled back in code, so its listener skips that one change
    Boolean toggledProgramaticallyMarketing = false, toggledProgramaticallyTransaction = false,
            toggledProgramaticallyAlert = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_settings);
        toolbar=(Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setTitle("Notification Settings");
        // The flags are read before setDefaultSwitchState, which calls methods on them and so
        // needs them non-null. A missing key gives "", which shows the switch off.
        sharedPreferences= PreferenceManager.getDefaultSharedPreferences(this);
        isUnsubscribedMarketting=sharedPreferences.getString("unsubscribed_sms_marketing","");
        isUnsubscribedTransaction=sharedPreferences.getString("unsubscribed_sms_transaction","");
        isUnsubscribedAlert=sharedPreferences.getString("unsubscribed_sms_alert","");

        markettingSwitch=(Switch)findViewById(R.id.markettingSwitch);

        transactionalSwitch=(Switch)findViewById(R.id.transactionSwitch);

        alertSwitch=(Switch)findViewById(R.id.alertSwitch);

        tvMarketing=(TextView)findViewById(R.id.hint_marketing);
        tvTransactional=(TextView)findViewById(R.id.hint_transaction);
        tvAlert=(TextView)findViewById(R.id.hint_alert);

        //set defaultswitch state

        setDefaultSwitchState();

        // Listeners are attached only after setDefaultSwitchState, so the initial setChecked calls
        // open no confirmation dialogs.
        markettingSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if(toggledProgramaticallyMarketing){
                    toggledProgramaticallyMarketing = false;
                }
                else {
                    // The new checked state maps to the opposite unsubscribed flag: checked sends
                    // "false" (subscribe) and unchecked sends "true".
                    if (isChecked) {
                        showPopUp("marketting", "Are you sure you want to subscribe to marketing messages?", "false");

                    }
                    else {
                        showPopUp("marketting", "Are you sure you want to unsubscribe to marketing messages?", "true");
                    }
                }
            }
        });

        transactionalSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(toggledProgramaticallyTransaction){
                    toggledProgramaticallyTransaction=false;
                }
                else {
                    if (isChecked) {
                        showPopUp("transaction", "Are you sure you want to subscribe to transactional messages?", "false");

                    } else {
                        showPopUp("transaction", "Are you sure you want to unsubscribe to transactional messages?", "true");
                    }
                }
            }
        });

        alertSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(toggledProgramaticallyAlert){
                    toggledProgramaticallyAlert=false;
                }
                else {
                    if (isChecked) {
                        showPopUp("alert", "Are you sure you want to subscribe to alert messages?", "false");

                    } else {
                        showPopUp("alert", "Are you sure you want to unsubscribe to alert messages?", "true");
                    }
                }
            }
        });


    }

    /**
     * Shows a non-cancelable Yes/No dialog for one category. subscriptionType must be
     * "marketting", "transaction" or "alert" (case ignored); with any other value both buttons
     * only close the dialog. subscriptionStatus is the new unsubscribed flag for that category.
     */
    private void showPopUp(final String subscriptionType, String alertMessage, final String subscriptionStatus) {
        AlertDialog.Builder alertDialog=new AlertDialog.Builder(this);
        alertDialog.setMessage(alertMessage);

        alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Yes sends the chosen flag for this category plus the current flags of the other
                // two, because the server call always carries all three. Example: confirming a
                // marketing unsubscribe while the others are "false" sends ("true", "false",
                // "false").
                if(subscriptionType.equalsIgnoreCase("marketting")){
                    updateSubscriptionStatus(subscriptionStatus,isUnsubscribedTransaction,isUnsubscribedAlert);
                }
                if(subscriptionType.equalsIgnoreCase("transaction")){
                    updateSubscriptionStatus(isUnsubscribedMarketting,subscriptionStatus,isUnsubscribedAlert);
                }
                if(subscriptionType.equalsIgnoreCase("alert")){
                    updateSubscriptionStatus(isUnsubscribedMarketting,isUnsubscribedTransaction,subscriptionStatus);
                }
            }
        });

        alertDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // No undoes the user's toggle. The flag is set first, so the listener fired by
                // toggle() clears it and does not reopen the dialog.
                if(subscriptionType.equalsIgnoreCase("marketting")){
                    toggledProgramaticallyMarketing = true;
                    markettingSwitch.toggle();
                }
                if(subscriptionType.equalsIgnoreCase("transaction")){
                    toggledProgramaticallyTransaction=true;
                    transactionalSwitch.toggle();
                }
                if(subscriptionType.equalsIgnoreCase("alert")){
                    toggledProgramaticallyAlert=true;
                    alertSwitch.toggle();
                }

            }
        });

        // Not cancelable, so back or an outside tap cannot close it without either restoring the
        // switch or sending the update.
        alertDialog.setCancelable(false);

        AlertDialog dialog=alertDialog.create();
        dialog.show();
    }

    /**
     * Parameters carry the unsubscribed flags ("true" or "false"). All three categories are sent
     * on every call.
     */
    private void updateSubscriptionStatus(String unsubscribedMarketing, String unsubscribedTransaction, String unsubscribedAlert) {
        // onSuccess and onError both dismiss the dialog and reset it to null, so the next request
        // shows a fresh one.
        if(progressDialog==null){
            progressDialog=new ProgressDialog(this);
            progressDialog.setMessage("Processing your request...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
        // Store id and secret key are read on each call, so the latest saved values go to the
        // server.
        storeId=sharedPreferences.getString("store_id","");
        secretKey=sharedPreferences.getString("SecretKey","");
        // The fields are updated before the server answers. If the call fails, they are read
        // back from the saved preferences and the switches redrawn from them.
        isUnsubscribedMarketting=unsubscribedMarketing;
        isUnsubscribedTransaction=unsubscribedTransaction;
        isUnsubscribedAlert=unsubscribedAlert;
        // Example: flags ("true", "false", "") become marketing "1", transaction "0", alert "0";
        // anything other than "true" maps to "0".
        marketingRequestVal=isUnsubscribedMarketting.equalsIgnoreCase("true")? "1":"0";
        transactionRequestVal=isUnsubscribedTransaction.equalsIgnoreCase("true")? "1":"0";
        alertRequestVal=isUnsubscribedAlert.equalsIgnoreCase("true")? "1":"0";
        meteorForSMSSubscription=new Meteor(this, UrlOfApi.webSOcketUrl);
        meteorForSMSSubscription.connect();
        // Arguments are positional: store id, secret key, then transaction, marketing, alert,
        // which differs from the order of this method's parameters.
        meteorForSMSSubscription.call("unsubscribeFromSms", new Object[]{storeId,secretKey,transactionRequestVal,marketingRequestVal,alertRequestVal}, new ResultListener() {
            @Override
            public void onSuccess(String result) {
                // A result without "Success" is handled as a failed call.
                if(result.contains("Success")){
                    try {
                        if(progressDialog!=null){
                            progressDialog.dismiss();
                            progressDialog=null;
                        }
                        // Preferences change here only after a reply containing "Success", and
                        // onError reads them back as the last confirmed state.
                        SharedPreferences.Editor editor=sharedPreferences.edit();
                        editor.putString("unsubscribed_sms_marketing",isUnsubscribedMarketting);
                        editor.putString("unsubscribed_sms_transaction",isUnsubscribedTransaction);
                        editor.putString("unsubscribed_sms_alert",isUnsubscribedAlert);
                        editor.commit();
                        // The switches already show the new state from the user's toggle, so only
                        // the hint texts are refreshed.
                        updateSwitchHintText(isUnsubscribedMarketting,isUnsubscribedTransaction,isUnsubscribedAlert);
                        Toast.makeText(NotificationSettingsDummy.this,"Preferences updated successfully",Toast.LENGTH_SHORT).show();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                } else {
                    // Reusing onError restores the fields and switches exactly as for a transport
                    // failure.
                    onError(result, null, null);
                }
            }

            @Override
            public void onError(String error, String reason, String details) {
                if(progressDialog!=null){
                    progressDialog.dismiss();
                    progressDialog=null;
                }
                Toast.makeText(NotificationSettingsDummy.this,"Oops ! Something went wrong",Toast.LENGTH_SHORT).show();
                isUnsubscribedMarketting=sharedPreferences.getString("unsubscribed_sms_marketing","");
                isUnsubscribedTransaction=sharedPreferences.getString("unsubscribed_sms_transaction","");
                isUnsubscribedAlert=sharedPreferences.getString("unsubscribed_sms_alert","");
                // A switch that turns back here skips its confirmation dialog.
                toggledProgramaticallyMarketing = markettingSwitch.isChecked() != isUnsubscribedMarketting.equalsIgnoreCase("false");
                toggledProgramaticallyTransaction = transactionalSwitch.isChecked() != isUnsubscribedTransaction.equalsIgnoreCase("false");
                toggledProgramaticallyAlert = alertSwitch.isChecked() != isUnsubscribedAlert.equalsIgnoreCase("false");
                // Example: the user turned marketing off and the server refused. The stored flag
                // is "false" and the switch is unchecked, so its flag was set to true;
                // setChecked(true) below then fires the listener, which clears the flag instead of
                // asking again. A switch that already matches gets false, because setChecked with
                // an unchanged state fires no listener.
                setDefaultSwitchState();
            }
        });
    }

    /**
     * Sets each hint from its flag: "false" (subscribed, switch on) offers "turn off", and any
     * other value offers "turn on". The parameters shadow the fields of the same names.
     */
    private void updateSwitchHintText(String isUnsubscribedMarketting, String isUnsubscribedTransaction, String isUnsubscribedAlert) {

        if(isUnsubscribedMarketting.equalsIgnoreCase("false"))
            tvMarketing.setText("Toggle to turn off");
        else
            tvMarketing.setText("Toggle to turn on");

        if(isUnsubscribedTransaction.equalsIgnoreCase("false"))
            tvTransactional.setText("Toggle to turn off");
        else
            tvTransactional.setText("Toggle to turn on");

        if(isUnsubscribedAlert.equalsIgnoreCase("false"))
            tvAlert.setText("Toggle to turn off");
        else
            tvAlert.setText("Toggle to turn on");

    }

    /**
     * Sets each switch and its hint from the current fields, using the same rule that "false"
     * means on as updateSwitchHintText. onCreate calls it before any listeners exist, and onError
     * calls it after the toggledProgramatically flags are set to absorb the listener calls that
     * setChecked triggers.
     */
    private void setDefaultSwitchState() {

        if(isUnsubscribedMarketting.equalsIgnoreCase("false")) {
            markettingSwitch.setChecked(true);
            tvMarketing.setText("Toggle to turn off");
        }
        else {
            markettingSwitch.setChecked(false);
            tvMarketing.setText("Toggle to turn on");
        }

        if(isUnsubscribedTransaction.equalsIgnoreCase("false")){
            transactionalSwitch.setChecked(true);
            tvTransactional.setText("Toggle to turn off");
        }
        else{
            transactionalSwitch.setChecked(false);
            tvTransactional.setText("Toggle to turn on");
        }

        if(isUnsubscribedAlert.equalsIgnoreCase("false")) {
            alertSwitch.setChecked(true);
            tvAlert.setText("Toggle to turn off");
        }
        else{
            alertSwitch.setChecked(false);
            tvAlert.setText("Toggle to turn on");
        }

    }

}
