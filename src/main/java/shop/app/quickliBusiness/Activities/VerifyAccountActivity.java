/*
 * Lets a user enter a one-time code sent to their phone, checks it against a Meteor server over a
 * WebSocket, and can ask that server to send the code again. The phone number and registration id
 * come from the Intent that started the screen. The Next button runs a length check and then
 * verify_otp(); the resend icon runs resendOtp(). Each flow keeps its own progress dialog, Meteor
 * connection, Handler and failure counter, and reuses them across its retries. A successful
 * verification writes the returned store details to default SharedPreferences and opens
 * MainActivityDummy; onDestroy() cancels pending checks, disconnects and dismisses dialogs.
 */
package shop.app.quickliBusiness.Activities;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import im.delight.android.ddp.ResultListener;

import org.json.JSONException;
import org.json.JSONObject;

import shop.app.quickliBusiness.Data.UrlOfApi;
import shop.app.quickliBusiness.Misc.Meteor;
import shop.app.quickliBusiness.R;

public class VerifyAccountActivity extends AppCompatActivity {

    double latitude, longitude;
    Button next;

    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    /**
     * Set to false only in onDestroy(). Every dialog show or dismiss that can run from a delayed
     * check or a server callback checks it first, so none of them touch a dialog after the screen
     * is gone.
     */
    private boolean isActivityRunning = true;

    String phone, reg_id, access_token;
    EditText otp;

    /**
     * Set on each onStart(), so instance() returns the screen started most recently, or null
     * before any screen has started. Other code can use it to reach public methods such as
     * update().
     */
    private static VerifyAccountActivity verifyAccountActivity;

    public static VerifyAccountActivity instance() {
        return verifyAccountActivity;
    }

    @Override
    public void onStart() {
        super.onStart();
        verifyAccountActivity = this;
    }

    /**
     * Each flow compares only its own failure counter with this limit. The counters are separate,
     * so failed resend checks do not use up the checks left for verification.
     */
    public static final int MAX_RECONNECT_ATTEMPTS = 3;
    /**
     * Set back to 0 when a check finds the connection up, and again when the resend flow gives up,
     * so the next tap starts a fresh count.
     */
    int resentOtpFailAttempts = 0;
    Handler resendOtpHandler;
    Meteor resendOtpMeteor;
    ProgressDialog resendOtpDialog;
    /**
     * Set back to 0 when the verification flow gives up after too many failed connection checks.
     */
    int verifyAccountFailAttempts = 0;
    Handler verifyAccountHandler;
    Meteor verifyAccountMeteor;
    ProgressDialog verifyAccountDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_account);

        // The editor is kept as a field because the verification success path buffers many keys in
        // it and then writes them all with a single commit().
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        editor = sharedPreferences.edit();

        resend = (ImageView) findViewById(R.id.resend);
        resend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dims the resend icon as feedback for the tap before the request starts.
                resend.setAlpha(150);
                resendOtp();
            }
        });
        // If an extra is missing, the field is null. JSONObject.put with a null value removes that
        // key, so the key is left out of the request instead of being sent empty.
        access_token = getIntent().getStringExtra("access_token");
        phone = getIntent().getStringExtra("reg_number");
        reg_id = getIntent().getStringExtra("reg_id");

        otp = (EditText) findViewById(R.id.otp);
        next = (Button) findViewById(R.id.next);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field has length 0 and gets this same message. Input longer than four
                // characters passes and is sent exactly as typed.
                if (otp.getText().toString().length() < 4) {
                    showToast("OTP should be of 4-digit");
                } else if (otp.getText().toString().equalsIgnoreCase("")) {
                    showToast("OTP cannot be blank");
                } else {
                    verify_otp();
                }
            }
        });


    }

    /**
     * Short toast on this activity. It is also called from the Meteor result callbacks and from
     * the delayed checks.
     */
    private void showToast(final String message) {
        Toast.makeText(VerifyAccountActivity.this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows the resend dialog, makes sure the resend connection is open or opening, and schedules
     * a check 2000 ms later. If the socket is up by then, the check calls the server method
     * otpVerifyStoreMethod with the phone number. A status of success shows a confirmation;
     * otherwise it shows the server's Message, or a generic retry prompt if there is none.
     */
    private void resendOtp() {
        // The dialog is created once and reused. A retry shows it again only if it is not already
        // showing, so repeated attempts never stack dialogs.
        if (resendOtpDialog == null) {
            resendOtpDialog = new ProgressDialog(this);
            resendOtpDialog.setMessage("Resending OTP..");
            if (isActivityRunning) {
                resendOtpDialog.show();
            }
        } else {
            if (isActivityRunning && !resendOtpDialog.isShowing()) {
                resendOtpDialog.show();
            }
        }

        // The request is rebuilt on every attempt, including retries started by a failed
        // connection check.
        final JSONObject resendOtpRequestJson = new JSONObject();

        try {
            resendOtpRequestJson.put("phone", phone);
            resendOtpRequestJson.put("access_token", "YOUR_ACCESS_TOKEN");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The connection is created lazily from the shared WebSocket URL and kept for later taps.
        // connect() runs again only when the socket is not connected.
        if (resendOtpMeteor == null) {
            resendOtpMeteor = new Meteor(this, UrlOfApi.webSOcketUrl);
            resendOtpMeteor.connect();
        } else if (!resendOtpMeteor.isConnected()) {
            resendOtpMeteor.connect();
        }

        if (resendOtpHandler == null) {
            resendOtpHandler = new Handler();
        }
        // Same delayed retry pattern as verify_otp(). Each failed check calls resendOtp() again,
        // which reuses the dialog and Meteor instance and posts a new 2000 ms check, until more
        // than MAX_RECONNECT_ATTEMPTS checks have failed. A check still pending from a second tap
        // is replaced, so one request is sent.
        resendOtpHandler.removeCallbacksAndMessages(null);
        resendOtpHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // This flag is read only when the delayed check runs, which gives the connect()
                // started above 2000 ms to finish.
                if (resendOtpMeteor.isConnected()) {
                    resentOtpFailAttempts = 0;
                    // The server method gets a single argument: the request serialized as JSON
                    // text.
                    resendOtpMeteor.call("otpVerifyStoreMethod", new Object[]{resendOtpRequestJson.toString()}, new ResultListener() {
                        @Override
                        public void onSuccess(String result) {
                            // The connection is closed after every answer. The next tap reopens it
                            // through the isConnected() branch above.
                            resendOtpMeteor.disconnect();
                            if (isActivityRunning) {
                                resendOtpDialog.dismiss();
                            }
                            // Clears any check that is still queued so the flow cannot run a
                            // second time after an answer.
                            resendOtpHandler.removeCallbacksAndMessages(null);
                            try {
                                JSONObject resendOtpResponseJson = new JSONObject(result);
                                // getString throws if status is missing. The catch below only
                                // prints the stack trace, so the user sees no toast; the dialog
                                // was already dismissed before parsing.
                                if (resendOtpResponseJson.getString("status").equalsIgnoreCase("success")) {
                                    showToast("OTP sent successfully");
                                } else {
                                    if (resendOtpResponseJson.has("Message")) {
                                        showToast(resendOtpResponseJson.getString("Message"));
                                    } else {
                                        showToast("Please Retry");
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(String error, String reason, String details) {
                            resendOtpMeteor.disconnect();
                            if (isActivityRunning) {
                                resendOtpDialog.dismiss();
                            }
                            resendOtpHandler.removeCallbacksAndMessages(null);
                            // Server errors are shown by joining the reason and details with a
                            // comma.
                            showToast(reason + ", " + details);

                        }
                    });
                } else {
                    resentOtpFailAttempts++;
                    // Once the limit is passed, the flow stops rescheduling, hides its dialog and
                    // tells the user to check their connection.
                    if (resentOtpFailAttempts > MAX_RECONNECT_ATTEMPTS) {
                        resendOtpHandler.removeCallbacksAndMessages(null);
                        if (isActivityRunning) {
                            resendOtpDialog.dismiss();
                        }
                        resentOtpFailAttempts = 0;
                        showToast("Failed to make a connection, please check your internet and try again!");
                    } else {
                        resendOtp();
                    }
                }
            }
        }, 2000);
    }


    /**
     * Builds the verification request from the phone number, registration id, typed code and
     * device details, then uses the same delayed connection check as resendOtp() before calling
     * verifyAccountMethod. On success it saves the returned store profile and opens the main
     * screen. An Invalid Session answer signs the user out to SignUpActivity, and any other
     * failure shows a toast.
     */
    private void verify_otp()

    {

        // The dialog is reused across retries and shown only while the activity runs and it is not
        // already visible.
        if (verifyAccountDialog == null) {
            verifyAccountDialog = new ProgressDialog(this);
            verifyAccountDialog.setMessage("Verifying OTP...");
            if (isActivityRunning) {
                verifyAccountDialog.show();
            }
        } else {
            if (isActivityRunning && !verifyAccountDialog.isShowing()) {
                verifyAccountDialog.show();
            }
        }

        if (verifyAccountMeteor == null) {
            verifyAccountMeteor = new Meteor(this, UrlOfApi.webSOcketUrl);
            verifyAccountMeteor.connect();
        } else if (!verifyAccountMeteor.isConnected()) {
            verifyAccountMeteor.connect();
        }

        // The request is rebuilt on each attempt, so a retry sends whatever the OTP field holds at
        // that moment.
        final JSONObject verifyAccountRequestJson = new JSONObject();
        try {
            verifyAccountRequestJson.put("phone", phone);
            verifyAccountRequestJson.put("access_token", "YOUR_ACCESS_TOKEN");
            verifyAccountRequestJson.put("regid", reg_id);
            verifyAccountRequestJson.put("otp", otp.getText().toString());
            // Without the READ_PHONE_STATE permission, imei is sent as an empty string rather than
            // being left out.
            String imei = "";
            if (checkPermission()) {
                TelephonyManager mngr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                imei = mngr.getDeviceId();
            }
            verifyAccountRequestJson.put("imei", imei);
            // The device model, serial and OS release come from android.os.Build and are sent with
            // every verification.
            verifyAccountRequestJson.put("device_model", Build.MODEL);
            verifyAccountRequestJson.put("device_serial", Build.SERIAL);
            verifyAccountRequestJson.put("os_version", Build.VERSION.RELEASE);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (verifyAccountHandler == null) {
            verifyAccountHandler = new Handler();
        }

        // The connection from connect() above is asynchronous, so the call waits 2000 ms before
        // checking isConnected(). If it is still not connected, verify_otp() runs again, which
        // rebuilds the request and posts another delayed check. With MAX_RECONNECT_ATTEMPTS = 3,
        // the fourth failed check gives up, about 8 seconds after the first tap. A check still
        // pending from a second tap is replaced, so one verify call is sent.
        verifyAccountHandler.removeCallbacksAndMessages(null);
        verifyAccountHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (verifyAccountMeteor.isConnected()) {
                    verifyAccountMeteor.call("verifyAccountMethod", new Object[]{verifyAccountRequestJson.toString()}, new ResultListener() {
                        @Override
                        public void onSuccess(String result) {
                            // The socket is closed and queued checks are cleared before the answer
                            // is parsed, so both the success and failure branches start from a
                            // closed connection.
                            verifyAccountMeteor.disconnect();
                            verifyAccountHandler.removeCallbacksAndMessages(null);
                            if (isActivityRunning) {
                                verifyAccountDialog.dismiss();
                            }
                            try {
                                JSONObject verifyAccountResponseJson = new JSONObject(result);
                                // Every getString below throws JSONException if its key is
                                // missing. That jumps to the catch before commit(), so the screen
                                // stays open and nothing is written to storage.
                                if (verifyAccountResponseJson.getString("status").equalsIgnoreCase("success")) {
                                    editor.putString("phone1", verifyAccountResponseJson.getString("phone1"));
                                    editor.putString("phone2", verifyAccountResponseJson.getString("phone2"));
                                    editor.putString("phone3", verifyAccountResponseJson.getString("phone3"));
                                    editor.putString("phone4", verifyAccountResponseJson.getString("phone4"));
                                    editor.putString("email", verifyAccountResponseJson.getString("email"));
                                    editor.putString("unsubscribed_sms_transaction", verifyAccountResponseJson.getString("unsubscribed_sms_transaction"));
                                    editor.putString("unsubscribed_sms_marketing", verifyAccountResponseJson.getString("unsubscribed_sms_marketing"));
                                    editor.putString("unsubscribed_sms_alert", verifyAccountResponseJson.getString("unsubscribed_sms_alert"));
                                    // Some server keys are stored under different local names:
                                    // random_pickup becomes randomPick and secret_key becomes
                                    // SecretKey.
                                    editor.putString("randomPick", verifyAccountResponseJson.getString("random_pickup"));
                                    editor.putString("city", verifyAccountResponseJson.getString("city"));
                                    editor.putString("state", verifyAccountResponseJson.getString("state"));
                                    editor.putString("store_id", verifyAccountResponseJson.getString("store_id"));
                                    editor.putString("price_per_kg", verifyAccountResponseJson.getString("price_per_kg"));
                                    editor.putString("price_per_km", verifyAccountResponseJson.getString("price_per_km"));
                                    // The store phone is saved twice: prefixed with tel: under
                                    // phoneStore, and as plain text under phone a few lines below.
                                    editor.putString("phoneStore", "tel:" + verifyAccountResponseJson.getString("phone"));
                                    editor.putString("latitude", verifyAccountResponseJson.getString("latitude"));
                                    editor.putString("longitude", verifyAccountResponseJson.getString("longitude"));
                                    editor.putString("delivery_amount", verifyAccountResponseJson.getString("delivery_amount"));
                                    editor.putString("store_name", verifyAccountResponseJson.getString("store_name"));
                                    editor.putString("SecretKey", verifyAccountResponseJson.getString("secret_key"));
                                    editor.putString("phone", verifyAccountResponseJson.getString("phone"));
                                    // Besides the server data, the screen records the registration
                                    // id and the number entered at login, marks the user as signed
                                    // in, and clears the verify_account and verify_password flags.
                                    editor.putString("regidLogin", reg_id);
                                    editor.putString(Constant.SharedPrefs.CONTACT_NO_AT_LOGIN, phone);
                                    editor.putBoolean("signedIn", true);
                                    editor.putBoolean("verify_account", false);
                                    editor.putBoolean("verify_password", false);

                                    // The server can send the literal text undefined for address
                                    // or area; that case is stored as an empty string.
                                    if (verifyAccountResponseJson.getString("address").equalsIgnoreCase("undefined")) {
                                        editor.putString("addressStore", "");
                                    } else {
                                        editor.putString("addressStore", verifyAccountResponseJson.getString("address"));
                                    }
                                    if (verifyAccountResponseJson.getString("area").equalsIgnoreCase("undefined")) {
                                        editor.putString("areastore", "");
                                    } else {
                                        editor.putString("areastore", verifyAccountResponseJson.getString("area"));
                                    }


                                    // commit() writes synchronously, so the saved values are on
                                    // disk before MainActivityDummy starts. finish() removes this
                                    // screen from the back stack.
                                    editor.commit();
                                    Intent intent = new Intent(VerifyAccountActivity.this, MainActivityDummy.class);
                                    startActivity(intent);
                                    finish();

                                } else {

                                    if (verifyAccountResponseJson.has("Message")) {
                                        // Only this exact message, compared without regard to
                                        // case, triggers sign-out; any other Message is shown as a
                                        // toast.
                                        if (verifyAccountResponseJson.getString("Message").equalsIgnoreCase("Invalid Session")) {
                                            showToast("Already logged out");
                                            Intent i = new Intent(VerifyAccountActivity.this, SignUpActivity.class);
                                            // NEW_TASK together with CLEAR_TASK starts
                                            // SignUpActivity as the root of a fresh task and drops
                                            // every screen behind it.
                                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                            i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                            // This local editor hides the field of the same name.
                                            // It edits the same default preferences and sets
                                            // logout to true and signedIn to false.
                                            SharedPreferences.Editor editor = sharedPreferences.edit();
                                            editor.putBoolean("logout", true);
                                            editor.putBoolean("signedIn", false);
                                            editor.commit();
                                            // onboarding_complete is written to a separate
                                            // preferences file named my_preferences, not to the
                                            // default preferences used everywhere else on this
                                            // screen.
                                            getSharedPreferences("my_preferences", MODE_PRIVATE)
                                                    .edit()
                                                    .putBoolean("onboarding_complete", true)
                                                    .apply();
                                            startActivity(i);
                                            finish();
                                        } else {
                                            showToast(verifyAccountResponseJson.getString("Message"));
                                        }
                                    } else {
                                        showToast("Please retry");
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(String error, String reason, String details) {
                            verifyAccountMeteor.disconnect();
                            verifyAccountHandler.removeCallbacksAndMessages(null);
                            if (isActivityRunning) {
                                verifyAccountDialog.dismiss();
                            }
                            showToast(reason + ", " + details);
                        }
                    });
                } else {
                    // Counts checks that found the socket still down. A successful connection does
                    // not reset this counter.
                    verifyAccountFailAttempts++;
                    if (verifyAccountFailAttempts > MAX_RECONNECT_ATTEMPTS) {
                        verifyAccountHandler.removeCallbacksAndMessages(null);
                        if (isActivityRunning) {
                            verifyAccountDialog.dismiss();
                        }
                        verifyAccountFailAttempts = 0;
                        showToast("Failed to make a connection, please check your internet and try again!");
                    } else {
                        // The retry re-enters verify_otp(), which reopens the connection if needed
                        // and reads the OTP field again before posting the next check.
                        verify_otp();
                    }
                }
            }
        }, 2000);
    }

    /**
     * Assigned in onCreate(); the click handler dims it before resending.
     */
    ImageView resend;


    ProgressDialog pDialog;
    ProgressDialog progressDialog;

    // Keeps only the digits of the given text and puts them into the OTP field
    public void update(String message) {

        // This dialog is shown and dismissed within the same call on both branches.
        pDialog = ProgressDialog.show(this, "Please Wait", "Fetching OTP",
                true);

        if (message != "Error") {

            message = message.replaceAll("\\D+", "");

            otp.setText(message);
            // Moves the cursor to the end of the inserted digits.
            otp.setSelection(otp.getText().length());
            pDialog.dismiss();
        } else {
            pDialog.dismiss();
        }
    }

    /**
     * Only checks whether READ_PHONE_STATE is already granted; it never asks the user for it.
     * verify_otp() reads the IMEI only when this returns true.
     */
    private boolean checkPermission() {
        int result = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_PHONE_STATE);
        if (result == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void onDestroy() {
        // Cleared first so that any server callback arriving during or after teardown skips its
        // dialog calls.
        isActivityRunning = false;
        // Pending checks, their connections and dialogs end with the screen.
        if (verifyAccountHandler != null) verifyAccountHandler.removeCallbacksAndMessages(null);
        if (resendOtpHandler != null) resendOtpHandler.removeCallbacksAndMessages(null);
        if (verifyAccountMeteor != null) verifyAccountMeteor.disconnect();
        if (resendOtpMeteor != null) resendOtpMeteor.disconnect();
        if (verifyAccountDialog != null) verifyAccountDialog.dismiss();
        if (resendOtpDialog != null) resendOtpDialog.dismiss();
        super.onDestroy();
    }
}
