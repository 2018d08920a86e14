/*
 * Collects a store sign-up form and submits it to the server over a Meteor connection. signUp
 * checks the network, empty fields, the email pattern and phone length, then shows a progress
 * dialog, starts connecting and schedules a check three seconds later on a shared Handler. If the
 * connection is up by then, registerStoreMethod is called with the form as a JSON string and the
 * reply chooses the next screen; if not, the dialog is closed and signUp runs again, with
 * storeRegisterAttempts capping the retries. The dialog, connection and handler are created once
 * and reused across these repeated calls.
 */
package shop.app.quickliBusiness.Activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import im.delight.android.ddp.ResultListener;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import shop.app.quickliBusiness.Data.UrlOfApi;
import shop.app.quickliBusiness.Misc.EditTextValidation;
import shop.app.quickliBusiness.Misc.Meteor;
import shop.app.quickliBusiness.R;

public class RegisterActivity extends AppCompatActivity {

    EditText businessName;
    EditText name;
    EditText email;
    EditText phone;
    Meteor meteorRegisterStore;
    /**
     * Set to null whenever it is dismissed so the next signUp builds and shows a new one; a
     * non-null value means a dialog is already up.
     */
    ProgressDialog progressDialog;
    Handler handlerForStoreRegister;
    /**
     * Counts consecutive checks that found no connection; it is read and changed only inside the
     * delayed runnable.
     */
    private int storeRegisterAttempts = 0;
    /**
     * With the check in the connection retry, attempts 1 to 3 retry and the fourth failure stops.
     */
    private static final int MAX_RECONNECT_ATTEMPTS = 3;
    TextView submit;
    private boolean isLogOut;
    private SharedPreferences shared;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        shared = PreferenceManager.getDefaultSharedPreferences(this);

        submit = (TextView) findViewById(R.id.signUp);

        name = (EditText) findViewById(R.id.name);

        email = (EditText) findViewById(R.id.eMail);
        email.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

        phone = (EditText) findViewById(R.id.phone);
        businessName = (EditText) findViewById(R.id.businessName);
        try{
            // The helper's watcher is attached to the phone field; any exception from building it
            // is caught so the submit listener below is still registered.
            TextWatcher mTextEditorWatcher = EditTextValidation.dismissKeypad(this,businessName);
            phone.addTextChangedListener(mTextEditorWatcher);
        }catch (Exception e){
            e.printStackTrace();
        }
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                signUp();
            }
        });
    }
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, which counts as
        // unavailable.
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
    public void signUp(){
        if(!isNetworkAvailable()){
            Toast.makeText(getApplicationContext(),"No network available", Toast.LENGTH_LONG).show();
        }else{
            // Lengths are checked on the raw text, so a field holding only spaces passes here and
            // is sent trimmed to empty.
            if(email.getText().toString().length()<1 ||phone.getText().toString().length()<1 || name.getText().toString().length()<1|| businessName.getText().toString().length()<1 ){
                Toast.makeText(getApplicationContext(),"Kindly fill all the fields", Toast.LENGTH_LONG).show();
            }else{
                if(!isEmailValid(email.getText().toString())){
                    Toast.makeText(getApplicationContext(),"Email Address Not Valid", Toast.LENGTH_LONG).show();
                    return;
                }else if(phone.getText().toString().length()<10){
                    Toast.makeText(getApplicationContext(),"Number must be of 10 digits", Toast.LENGTH_LONG).show();
                    return;
                }
                // The null check keeps retries from stacking dialogs: a retry first dismisses and
                // nulls the old one, then this block shows a fresh one.
                if(progressDialog == null) {
                    progressDialog = new ProgressDialog(this);
                    progressDialog.setMessage("Signing Up...");
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                }
                // A new connection object is made only on the first submit; later calls reconnect
                // the same object if it has dropped.
                if(meteorRegisterStore == null){
                    meteorRegisterStore = new Meteor(getApplicationContext(), UrlOfApi.webSOcketUrl);
                    meteorRegisterStore.connect();
                }else if(!meteorRegisterStore.isConnected()){
                    meteorRegisterStore.connect();
                }
                // store_name carries the name field and company_name the business name field; a
                // JSON error is only printed, leaving the object partly filled.
                final JSONObject jsonObjectForStoreRegister = new JSONObject();
                try {
                    jsonObjectForStoreRegister.put("store_name", name.getText().toString().trim());
                    jsonObjectForStoreRegister.put("email", email.getText().toString().trim());
                    jsonObjectForStoreRegister.put("phone", phone.getText().toString().trim());
                    jsonObjectForStoreRegister.put("company_name", businessName.getText().toString().trim());
                    jsonObjectForStoreRegister.put("access_token","YOUR_ACCESS_TOKEN");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // A Handler made with no arguments binds to the calling thread's looper, so the
                // check runs on the thread that called signUp.
                if(handlerForStoreRegister == null){
                    handlerForStoreRegister = new Handler();
                }
                // Each signUp posts one check for three seconds later; with the retry limit, a
                // connection that never comes up gives up after four checks, about 12 seconds
                // after the tap.
                handlerForStoreRegister.postDelayed(new Runnable(){
                    @Override
                    public void run(){
                        if(meteorRegisterStore.isConnected()){
                            // A successful connection resets the retry count before the call is
                            // made.
                            storeRegisterAttempts = 0;
                            meteorRegisterStore.call("registerStoreMethod", new Object[]{jsonObjectForStoreRegister.toString()}, new ResultListener() {
                                @Override
                                public void onSuccess(String result) {
                                    // The connection is closed before the reply is read; a later
                                    // submit reconnects through the isConnected check above.
                                    meteorRegisterStore.disconnect();
                                    try {
                                        // Passing null clears every pending callback on this
                                        // handler, so no stale connection check fires after the
                                        // reply.
                                        handlerForStoreRegister.removeCallbacksAndMessages(null);
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                    try{
                                        // If the dialog reference is already null, the exception
                                        // is caught and the reply is still handled.
                                        if(progressDialog.isShowing()){
                                            progressDialog.dismiss();
                                            progressDialog = null;
                                        }
                                    }catch(Exception e) {
                                        e.printStackTrace();
                                    }
                                    try{
                                        JSONObject jsonObjectResponse = new JSONObject(result);
                                        // Success opens the confirmation screen and finishes this
                                        // one; a status other than Success or Fail only closes the
                                        // dialog.
                                        if(jsonObjectResponse.getString("status").equalsIgnoreCase("Success")){
                                            Intent i = new Intent(RegisterActivity.this, RegisterConfirmation.class);
                                            startActivity(i);
                                            finish();
                                        }else if(jsonObjectResponse.getString("status").equalsIgnoreCase("Fail")){
                                            if(jsonObjectResponse.has("Message")){
                                                String errorMessage = jsonObjectResponse.getString("Message");
                                                Toast.makeText(RegisterActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                                                // An Invalid Session failure marks the user as
                                                // logged out and not signed in, flags onboarding as
                                                // done in a separate preference file, and restarts
                                                // at the sign-up screen in a cleared task.
                                                if(errorMessage.equalsIgnoreCase("Invalid Session")){
                                                    Intent i = new Intent(RegisterActivity.this, SignUpActivity.class);
                                                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                    i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                                    SharedPreferences.Editor editor = shared.edit();
                                                    isLogOut = true;
                                                    editor.putBoolean("logout", isLogOut);
                                                    editor.putBoolean("signedIn",false);
                                                    editor.commit();
                                                    getSharedPreferences("my_preferences",MODE_PRIVATE).edit().putBoolean("onboarding_complete",true).apply();
                                                    RegisterActivity.this.startActivity(i);
                                                    finish();
                                                }
                                            }else{
                                                Toast.makeText(RegisterActivity.this, "Please retry", Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    }catch(JSONException e){
                                        e.printStackTrace();
                                    }

                                }
                                @Override
                                public void onError(String error, String reason, String details) {
                                    try{
                                        if(progressDialog.isShowing()){
                                            progressDialog.dismiss();
                                            progressDialog = null;
                                        }
                                    }catch(Exception e){
                                        e.printStackTrace();
                                    }
                                    meteorRegisterStore.disconnect();
                                    handlerForStoreRegister.removeCallbacksAndMessages(null);
                                    Toast.makeText(RegisterActivity.this,details, Toast.LENGTH_SHORT).show();

                                }
                            });
                        }else{
                            // The dialog is closed before counting so the recursive signUp can
                            // show a new one.
                            try{
                                if(progressDialog.isShowing()){
                                    progressDialog.dismiss();
                                    progressDialog = null;
                                }
                            }catch(Exception e){
                                e.printStackTrace();
                            }
                            ++storeRegisterAttempts;
                            if (storeRegisterAttempts > MAX_RECONNECT_ATTEMPTS) {
                                handlerForStoreRegister.removeCallbacksAndMessages(null);
                                // The counter resets here and once connected, so a later tap on
                                // submit gets the full number of retries again.
                                storeRegisterAttempts = 0;
                                showToast("Failed to make a connection, please check your internet and try again!");
                            } else {
                                // Retrying through signUp reruns validation and reads the fields
                                // again, so edits made while waiting go into the next attempt.
                                signUp();
                            }

                        }
                    }
                }, 3000);
            }
        }

    }
    private void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
    public static boolean isEmailValid(String email)
    {
        boolean isValid = false;

        String expression = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,}$";
        CharSequence inputStr = email;

        Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(inputStr);
        if (matcher.matches())
        {
            isValid = true;
        }
        return isValid;
    }

    @Override
    public void onBackPressed() {
         {
            Intent setIntent = new Intent(this, SignUpActivity.class);
            startActivity(setIntent);
            finish();
        }
    }
}
