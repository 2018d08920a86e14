/*
 * Collects a mobile number, prefilled from the saved phone preference, and asks the server over a
 * fresh DDP connection to send an OTP to it. A TextWatcher keeps registeredMobile equal to the
 * trimmed field text. SendOtpClickListener checks that value's length and then calls sendOtp. The
 * result listener in sendOtp either opens ChangePasswordActivity with the number and finishes this
 * screen, or shows the server's message in the error line. Both result callbacks close the
 * connection before doing anything else.
 */
package shop.app.quickliBusiness.Activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import im.delight.android.ddp.ResultListener;

import org.json.JSONException;
import org.json.JSONObject;

import shop.app.quickliBusiness.Data.UrlOfApi;
import shop.app.quickliBusiness.Misc.Meteor;
import shop.app.quickliBusiness.R;

/**
 * First step of a password change: sends an OTP (otpVerifyStoreMethod) to the registered mobile
 * number, then opens ChangePasswordActivity for that number. SendOtpClickListener checks the length.
 */
public class SendOtpActivity extends AppCompatActivity {

    /** Follows the number field as it is typed. */
    String registeredMobile = "";
    /** Error line under the number field. */
    TextView textView;
    EditText mobileNumber;
    ProgressDialog progressDialog;
    /**
     * Created anew by each sendOtp call and disconnected in whichever result callback runs.
     */
    Meteor meteorForOtp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_otp);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("Change Password");
        textView = (TextView) findViewById(R.id.errorText);
        mobileNumber = (EditText) findViewById(R.id.mobileNumber);
        // The watcher is attached before the field is prefilled so that the setText below fires
        // it; otherwise registeredMobile would stay empty for a saved number the user never edits.
        mobileNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                registeredMobile = s.toString().trim();
            }
        });
        mobileNumber.setText(PreferenceManager.getDefaultSharedPreferences(this).getString(Constant.SharedPrefs.PHONE, ""));
        Button sendOtp = (Button) findViewById(R.id.sendOtp);
        sendOtp.setOnClickListener(new SendOtpClickListener(this));
    }

    void sendOtp() {
        // Not cancelable, so the screen stays blocked until onSuccess or onError dismisses it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Sending OTP...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        JSONObject otpRequestJson = new JSONObject();
        try {
            otpRequestJson.put("phone", registeredMobile);
            otpRequestJson.put("access_token", "YOUR_ACCESS_TOKEN");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        meteorForOtp = new Meteor(this, UrlOfApi.webSOcketUrl);
        // The call below is made right after connect; Meteor queues it until the server's
        // "connected" answer and sends it then.
        meteorForOtp.connect();
        meteorForOtp.call("otpVerifyStoreMethod", new Object[]{otpRequestJson.toString()}, new ResultListener() {
            @Override
            public void onSuccess(String result) {
                meteorForOtp.disconnect();
                progressDialog.dismiss();
                try {
                    JSONObject response = new JSONObject(result);
                    // Any status other than "success" (compared ignoring case) goes to the error
                    // line. A reply without a "status" key throws JSONException and leaves only
                    // the stack trace.
                    if (response.getString("status").equalsIgnoreCase("success")) {
                        Intent intent = new Intent(SendOtpActivity.this, ChangePasswordActivity.class);
                        intent.putExtra("phone", registeredMobile);
                        startActivity(intent);
                        // Finishing means that back from ChangePasswordActivity skips this screen.
                        finish();
                    } else {
                        textView.setText(response.optString("Message", "Please retry"));
                        textView.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error, String reason, String details) {
                meteorForOtp.disconnect();
                progressDialog.dismiss();
                // reason and details come from the error object of the DDP result message.
                textView.setText(reason + ", " + details);
                textView.setVisibility(View.VISIBLE);
            }
        });
    }

    static class SendOtpClickListener implements View.OnClickListener {
        final SendOtpActivity activity;

        SendOtpClickListener(SendOtpActivity sendOtpActivity) {
            this.activity = sendOtpActivity;
        }

        @Override
        public void onClick(View view) {
            // Any number shorter than 10 characters, the empty one included, is rejected here;
            // longer numbers pass, e.g. 12 characters still go on to sendOtp.
            if (this.activity.registeredMobile.length() < 10 || this.activity.registeredMobile.length() == 0) {
                this.activity.textView.setText("Number should be 10 digits!");
                this.activity.textView.setVisibility(View.VISIBLE);
                return;
            }
            // Hides an earlier error before the new request starts.
            this.activity.textView.setVisibility(View.GONE);
            this.activity.sendOtp();
        }
    }
}
