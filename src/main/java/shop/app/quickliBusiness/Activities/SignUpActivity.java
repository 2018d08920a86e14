/*
 * Takes the store's phone number and, after a length check, asks the server for an OTP through one
 * Meteor connection that is reused across taps. sendOtp opens the connection if needed and waits
 * on a Handler before calling. On a "success" status it hands off to openVerifyAccount, which
 * fetches the push token on a worker thread. Back on the UI thread, openVerifyAccount dismisses
 * the dialog and starts VerifyAccountActivity. Failure paths dismiss the dialog, and all but a
 * malformed reply show a toast; the register link replaces this screen with RegisterActivity.
 */
package shop.app.quickliBusiness.Activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import im.delight.android.ddp.ResultListener;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import shop.app.quickliBusiness.Data.UrlOfApi;
import shop.app.quickliBusiness.Misc.Meteor;
import shop.app.quickliBusiness.R;

/**
 * Sign-in screen: the store's phone number gets an OTP through otpVerifyStoreMethod, then
 * VerifyAccountActivity takes the code. New stores follow the link to RegisterActivity.
 */
public class SignUpActivity extends AppCompatActivity {

    EditText phone;
    Button next;
    TextView register;
    /**
     * Kept across taps: each sendOtp reuses it and reconnects only when it is not connected, while
     * the result callbacks disconnect it.
     */
    Meteor otpMeteor;
    ProgressDialog otpDialog;
    Handler otpHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
        phone = (EditText) findViewById(R.id.phone);
        next = (Button) findViewById(R.id.next);
        register = (TextView) findViewById(R.id.register);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A trimmed length below 10 only shows a toast; 10 or more characters go on to
                // sendOtp.
                if (phone.getText().toString().trim().length() < 10) {
                    showToast("Number must be of 10 digits");
                } else {
                    sendOtp();
                }
            }
        });
        register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SignUpActivity.this, RegisterActivity.class));
                // This screen is finished, so back from registration does not return here.
                finish();
            }
        });
    }

    private void showToast(String message) {
        Toast.makeText(SignUpActivity.this, message, Toast.LENGTH_SHORT).show();
    }

    private void sendOtp() {
        // The dialog stays up until one of the paths below dismisses it.
        otpDialog = ProgressDialog.show(this, null, "Sending OTP...", true);
        // Read once, so the number sent to the server and the number passed to
        // VerifyAccountActivity are the same even if the field changes meanwhile.
        final String number = phone.getText().toString().trim();
        final JSONObject otpRequestJson = new JSONObject();
        try {
            otpRequestJson.put("phone", number);
            otpRequestJson.put("access_token", "YOUR_ACCESS_TOKEN");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // After a disconnect the object is kept, and connect() opens a new socket because
        // disconnect cleared the old one.
        if (otpMeteor == null) {
            otpMeteor = new Meteor(this, UrlOfApi.webSOcketUrl);
        }
        if (!otpMeteor.isConnected()) {
            otpMeteor.connect();
        }
        if (otpHandler == null) {
            otpHandler = new Handler();
        }
        // As on the other screens, the connection gets 2000 ms to open before the call.
        otpHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Still not connected after the delay: disconnect drops the half-open socket so
                // the next tap starts a fresh one.
                if (!otpMeteor.isConnected()) {
                    otpMeteor.disconnect();
                    otpDialog.dismiss();
                    showToast("Failed to make a connection, please check your internet and try again!");
                    return;
                }
                otpMeteor.call("otpVerifyStoreMethod", new Object[]{otpRequestJson.toString()}, new ResultListener() {
                    @Override
                    public void onSuccess(String result) {
                        // The connection is closed on every reply, so a later tap reconnects.
                        otpMeteor.disconnect();
                        try {
                            JSONObject otpResponseJson = new JSONObject(result);
                            if (otpResponseJson.getString("status").equalsIgnoreCase("success")) {
                                // The dialog stays up here because openVerifyAccount dismisses it
                                // once the token fetch ends; the return skips the dismiss below.
                                openVerifyAccount(number);
                                return;
                            } else if (otpResponseJson.has("Message")) {
                                showToast(otpResponseJson.getString("Message"));
                            } else {
                                showToast("Please retry");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Reached both for a refused OTP and for a reply that fails to parse.
                        otpDialog.dismiss();
                    }

                    @Override
                    public void onError(String error, String reason, String details) {
                        otpMeteor.disconnect();
                        otpDialog.dismiss();
                        showToast(reason + ", " + details);
                    }
                });
            }
        }, 2000);
    }

    /**
     * The push token is fetched off the main thread (the first fetch goes to the network) and
     * handed to VerifyAccountActivity as reg_id with the number and the access token.
     */
    private void openVerifyAccount(final String number) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Stays null if getToken throws IOException, and VerifyAccountActivity then gets a
                // null reg_id.
                String token = null;
                try {
                    token = InstanceID.getInstance(getApplicationContext()).getToken("YOUR_GCM_SENDER_ID",
                            GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                final String regId = token;
                // Dismissing the dialog and starting the activity must happen on the UI thread,
                // not on this worker thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        otpDialog.dismiss();
                        Intent intent = new Intent(SignUpActivity.this, VerifyAccountActivity.class);
                        intent.putExtra("reg_number", number);
                        intent.putExtra("reg_id", regId);
                        intent.putExtra("access_token", "YOUR_ACCESS_TOKEN");
                        startActivity(intent);
                    }
                });
            }
        }).start();
    }
}
