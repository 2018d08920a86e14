/*
 * Shows a spinner while a card payment is reported to the server over a Meteor connection, then
 * routes the user by the reply. onCreate reads the payment id from the launching intent and the
 * store id, secret key and recharge amount from default preferences, connects, and passes a
 * five-element request to rechargeRazor. Its listener parses the reply into hitStatus and message,
 * which onBackPressed also reads. One particular failure repeats the call on the same connection
 * with the last element switched from "Yes" to "No"; every other outcome ends by disconnecting.
 */
package shop.app.quickliBusiness.Activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import im.delight.android.ddp.ResultListener;

import org.json.JSONException;
import org.json.JSONObject;

import shop.app.quickliBusiness.Data.UrlOfApi;
import shop.app.quickliBusiness.Misc.Meteor;
import shop.app.quickliBusiness.R;

public class ProgressActivity extends AppCompatActivity{
    ProgressBar bar;
    TextView textView;
    Meteor mMeteor;
    String paymentid;
    /**
     * hitStatus and message start empty and stay so until a reply is parsed, so until then
     * onBackPressed ignores the back key.
     */
    String hitStatus = "";
    String message = "";
    String amountRecharge;
    SharedPreferences shared;
    @Override
    protected void onCreate (Bundle savedInstanceState){

        super.onCreate(savedInstanceState);
        setContentView(R.layout.progressdialog);

        bar = (ProgressBar)findViewById(R.id.progressBar1);
        textView = (TextView)findViewById(R.id.text);

        Intent cameratopreview = getIntent();
        paymentid = cameratopreview.getStringExtra("payment_id");
        String amount = cameratopreview.getStringExtra("amount");

        shared = PreferenceManager.getDefaultSharedPreferences(this);
        String store_id = shared.getString("store_id", "");
        String secret_key = shared.getString("SecretKey", "");

        /**
         * recharge amount saved in the shared preferences.
         */
        amountRecharge = shared.getString("amountRecharge", "");

        if(paymentid != "") {
            mMeteor = new Meteor(this, UrlOfApi.webSOcketUrl);
            mMeteor.connect();
            // Request order is store id, payment id, recharge amount from preferences (not the
            // intent's amount extra), secret key and a Yes flag; the retry in the listener
            // rebuilds it with No in the last slot.
            Object[] request = {store_id ,paymentid, amountRecharge, secret_key, "Yes"};
            RelativeLayout rootLayout = new RelativeLayout(this);

            // The spinner and its label are shown before the call and hidden again by the success,
            // general failure and error paths.
            bar.setVisibility(View.VISIBLE);
            textView.setVisibility(View.VISIBLE);
            rechargeRazor(store_id, paymentid, secret_key , mMeteor , request);
        }
    }

    @Override
    public void onBackPressed(){
        // Back only leaves the screen after a failure reply whose message is not the retry case;
        // before any reply, after success, or while the retry is pending, the key is swallowed.
        if(hitStatus.equalsIgnoreCase("Fail")){
            if(message.equalsIgnoreCase("Transaction success but recharge not done.")){

            }else{
                super.onBackPressed();
            }
        }
    }
    public void rechargeRazor(final String store_id, final String razorpay_payment_id, String secret_key, final Meteor mMeteor, Object[] request){

        mMeteor.call("razorAuthenticate", request, new ResultListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    // The reply arrives as a quoted, escaped JSON string: removing every backslash
                    // and then the first and last characters leaves the object, e.g.
                    // "{\"status\":\"Fail\"}" becomes {"status":"Fail"}.
                    result = result.replace("\\", "");
                    JSONObject obj = JSONObjectInstrumentation.init(result.substring(1, result.length() - 1));
                    Log.i("RechargeStatus", String.valueOf(obj));
                    hitStatus = obj.getString("status");
                    if(obj.has("Message")) {
                        message = obj.getString("Message");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if(hitStatus.equalsIgnoreCase("Success")){

                    try{
                        Context context = getApplicationContext();

                        Intent setIntent = new Intent(context, PaymentConfirmationActivity.class);
                        // The confirmation screen is started without finishing this one.
                        startActivity(setIntent);
                        bar.setVisibility(View.GONE);
                        textView.setVisibility(View.GONE);
                    }catch (Exception e){
                        bar.setVisibility(View.GONE);
                        textView.setVisibility(View.GONE);
                        e.printStackTrace();
                    }

                }else if(hitStatus.equalsIgnoreCase("Fail") && message.equalsIgnoreCase("Transaction success but recharge not done.")){
                    String store_id = shared.getString("store_id", "");
                    String secret_key = shared.getString("SecretKey", "");
                    Object[] request = {store_id ,paymentid, amountRecharge, secret_key, "No"};
                    rechargeRazor(store_id, razorpay_payment_id, secret_key, mMeteor, request);
                    // The retry's reply closes the connection.
                    return;

                }else if(hitStatus.equalsIgnoreCase("Fail")){
                    // An unauthorised reply wipes every key in the default preferences, including
                    // store id and secret key, and restarts at the sign-up screen.
                    if(message.equalsIgnoreCase("Unauthorised request")){
                        Toast.makeText(getApplicationContext(), "Unauthorized Request,Someone already seems to have login from this account with a different device!", 1).show();
                        SharedPreferences.Editor editor = shared.edit();
                        editor.clear();
                        editor.commit();
                        Intent setIntent = new Intent(ProgressActivity.this, SignUpActivity.class);
                        // NEW_TASK with CLEAR_TASK drops every activity of the task, so back
                        // cannot return here or to earlier screens.
                        setIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                        setIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |Intent.
                                FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(setIntent);
                        finish();
                    }else{
                        int duration = Toast.LENGTH_LONG;
                        Context context = getApplicationContext();
                        Toast toast = Toast.makeText(context, message, duration);
                        toast.show();

                        bar.setVisibility(View.GONE);
                        textView.setVisibility(View.GONE);
                        // Any other failure shows the server's message and returns to the main
                        // screen with statusfromrazorpay set to true.
                        Intent setIntent = new Intent(ProgressActivity.this, MainActivityDummy.class);
                        setIntent.putExtra("statusfromrazorpay",true);
                        startActivity(setIntent);
                    }
                }
                // Runs after every status but the retry, which waits for its reply on the same
                // connection.
                mMeteor.disconnect();
            }

            @Override
            public void onError(String s, String s1, String s2) {
                // On a transport or method error the connection is closed and the spinner hidden,
                // leaving the user on this screen with hitStatus unchanged, so back still follows
                // its rule.
                mMeteor.disconnect();
                Toast.makeText(getApplicationContext(),"inide error", 1).show();
                bar.setVisibility(View.GONE);
                textView.setVisibility(View.GONE);
            }
        });
    }
}
