/*
 * Each action opens a non-cancellable progress dialog, connects a new Meteor client to
 * UrlOfApi.webSOcketUrl and calls one server method, whose reply goes to handleReply or
 * handleError. Those helpers disconnect the client and dismiss the dialog held in the shared
 * fields meteorForPassword and progressDialog, so they act on whichever call set those fields
 * last. resendOTP sends the phone inside a JSON string, while updatePassword sends store id,
 * secret key, phone, OTP and trimmed password as separate arguments.
 */
package shop.app.quickliBusiness.Activities;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import im.delight.android.ddp.ResultListener;

import org.json.JSONException;
import org.json.JSONObject;

import shop.app.quickliBusiness.Data.UrlOfApi;
import shop.app.quickliBusiness.Misc.Meteor;
import shop.app.quickliBusiness.R;

/**
 * Second step of a password change: the OTP sent to "phone" and the new password go to
 * changePasswordMethod. The OTP can be sent again (ChangePasswordResendListener).
 */
public class ChangePasswordActivity extends AppCompatActivity {

    /**
     * Taken from the launching intent; null when the "phone" extra is absent.
     */
    String phone;
    EditText otp, newPassword;
    SharedPreferences sharedPreferences;
    ProgressDialog progressDialog;
    Meteor meteorForPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("Change Password");
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        phone = getIntent().getStringExtra("phone");
        otp = (EditText) findViewById(R.id.otp);
        newPassword = (EditText) findViewById(R.id.newPassword);
        ((TextView) findViewById(R.id.resendOtp)).setOnClickListener(new ChangePasswordResendListener(this));
        ((Button) findViewById(R.id.updatePassword)).setOnClickListener(new ChangePasswordUpdateListener(this));
    }

    /**
     * Replaces the field each time, so the reply helpers dismiss the newest dialog.
     */
    private void showProgress(String message) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    private void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * No input check here; on success only a toast appears and the screen stays open for the OTP.
     */
    void resendOTP() {
        showProgress("Resending OTP..");
        JSONObject otpRequestJson = new JSONObject();
        try {
            otpRequestJson.put("phone", phone);
            // A JSONException is only printed, so the request still goes out with whatever keys
            // were put.
            otpRequestJson.put("access_token", "YOUR_ACCESS_TOKEN");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A fresh client per call; handleReply or handleError disconnects it.
        meteorForPassword = new Meteor(this, UrlOfApi.webSOcketUrl);
        meteorForPassword.connect();
        meteorForPassword.call("otpVerifyStoreMethod", new Object[]{otpRequestJson.toString()}, new ResultListener() {
            @Override
            public void onSuccess(String result) {
                handleReply(result, "OTP sent successfully", false);
            }

            @Override
            public void onError(String error, String reason, String details) {
                handleError(reason, details);
            }
        });
    }

    void updatePassword() {
        // Only a minimum length of four is checked; longer or non-digit entries pass and are left
        // to the server.
        if (otp.getText().toString().length() < 4) {
            showToast("OTP should be of 4-digit");
            return;
        }
        // The password is trimmed both for this check and for the call, so surrounding spaces are
        // never sent.
        if (newPassword.getText().toString().trim().length() == 0) {
            showToast("Password cannot be blank");
            return;
        }
        showProgress("Updating password...");
        meteorForPassword = new Meteor(this, UrlOfApi.webSOcketUrl);
        meteorForPassword.connect();
        // Store id and secret key come from shared preferences and default to "" when absent.
        meteorForPassword.call("changePasswordMethod", new Object[]{sharedPreferences.getString(Constant.SharedPrefs.STORE_ID, ""),
                sharedPreferences.getString(Constant.SharedPrefs.SECRET_KEY, ""), phone, otp.getText().toString(),
                newPassword.getText().toString().trim()}, new ResultListener() {
            @Override
            public void onSuccess(String result) {
                handleReply(result, "Password updated successfully", true);
            }

            @Override
            public void onError(String error, String reason, String details) {
                handleError(reason, details);
            }
        });
    }

    /** A failed reply shows the server's "Message", such as a wrong OTP. */
    private void handleReply(String result, String successMessage, boolean finishOnSuccess) {
        // Disconnect and dismiss happen before parsing, so the dialog closes even when the reply
        // is not valid JSON.
        meteorForPassword.disconnect();
        progressDialog.dismiss();
        try {
            JSONObject response = new JSONObject(result);
            // getString throws when "status" is missing; the JSONException is printed and no toast
            // appears.
            if (response.getString("status").equalsIgnoreCase("success")) {
                showToast(successMessage);
                if (finishOnSuccess) {
                    finish();
                }
            } else {
                // Falls back to "Please retry" when the reply has no "Message".
                showToast(response.optString("Message", "Please retry"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void handleError(String reason, String details) {
        meteorForPassword.disconnect();
        progressDialog.dismiss();
        // Reason and details are joined by a comma; a null details prints as "null", e.g.
        // "Timeout, null".
        showToast(reason + ", " + details);
    }
}
