/*
 * Decides where the app opens once location is available. onCreate needs GPS on and either
 * location permission; otherwise it asks for permission (request code 1) or offers the location
 * settings (request code 2), and both results lead back to splashFunction or a restart. For a
 * signed-in store, splashFunction opens a Meteor connection and three seconds later calls
 * "storeAppVersionMethod" with the stored store id, secret key and app version; the reply leads to
 * the main screen, a deactivation notice or sign-up. The connection, handler and retry counter are
 * fields shared by these repeated calls, and onDestroy ends both. Without sign-in the screen goes
 * to onboarding or sign-up.
 */
package shop.app.quickliBusiness.Activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import im.delight.android.ddp.ResultListener;

import org.json.JSONException;
import org.json.JSONObject;

import shop.app.quickliBusiness.Data.UrlOfApi;
import shop.app.quickliBusiness.Misc.GPSTracker;
import shop.app.quickliBusiness.Misc.Meteor;
import shop.app.quickliBusiness.R;

public class SplashScreen extends AppCompatActivity {
    String store_id, secret_key;
    SharedPreferences shared;
    SharedPreferences.Editor editor;
    /**
     * Read once in onCreate from the default preferences; it picks which branch splashFunction
     * takes.
     */
    boolean signin;
    boolean fromGcm;
    boolean isLogOut;
    ProgressBar progress;
    String version = "";
    Meteor meteorForAppVersion;

    Handler versionHandler;
    /**
     * Counts delayed checks that found no connection; it is reset only when the check gives up.
     */
    private int storeAppVersionAttempts = 0;
    /**
     * The counter goes 1, 2, 3 with a retry each time, and 4 exceeds this limit, so at most four
     * checks run, about twelve seconds in all.
     */
    private static final int MAX_RECONNECT_ATTEMPTS = 3;
    /**
     * Built in splashFunction and read later by the delayed check, so each retry sends a freshly
     * built payload.
     */
    JSONObject jsonObjectForSplash;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        shared = PreferenceManager.getDefaultSharedPreferences(this);
        signin = (shared.getBoolean("signedIn", false));
        fromGcm = (shared.getBoolean("fromGCM", false));
        isLogOut = shared.getBoolean("logout",false);
        progress = (ProgressBar)findViewById(R.id.progress);
        store_id = shared.getString("store_id", "");
        secret_key = shared.getString("SecretKey", "");
        editor = shared.edit();
        final GPSTracker gps = new GPSTracker(SplashScreen.this);
        // check if GPS enabled
        if (gps.canGetLocation()) {
            // Permission is requested only when both fine and coarse are missing; holding either
            // one is enough to go on.
            if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                {
                    ActivityCompat.requestPermissions(this,
                            new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION,android.Manifest.permission.ACCESS_COARSE_LOCATION},
                            1);
                }
            }
            else
                splashFunction();
        } else {
            // The dialog cannot be cancelled. Choosing Settings leaves the splash open, and the
            // check runs again when the user returns.
            showAlertDialog();
        }
        if(signin)
        {
        }
    }

    /**
     * The Settings button opens the system location settings with request code 2, which
     * onActivityResult matches; Cancel finishes the screen.
     */
    private void showAlertDialog() {
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(SplashScreen.this);
        // Setting Dialog Title
        alertDialog.setTitle("GPS settings");
        // Setting Dialog Message
        alertDialog.setMessage("GPS is not enabled. Do you want to go to settings menu?");
        // On pressing Settings button
        alertDialog.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(
                        Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivityForResult(intent, 2);
            }
        });
        alertDialog.setCancelable(false);
        // on pressing cancel button
        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        // Showing Alert Message
        alertDialog.show();
    }

    /**
     * Each call rebuilds the request payload, reuses or opens the connection and posts one new
     * delayed check; retries call this method again, so every step below runs anew each time.
     */
    private void splashFunction() {
        if(signin)
        {
            PackageInfo pInfo = null;
            progress.setVisibility(View.VISIBLE);
            try {
                pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            // The app's versionName is what the server receives as "current_app_version".
            version = pInfo.versionName;
            try {
                jsonObjectForSplash=new JSONObject();
                jsonObjectForSplash.put("store_id", store_id);
                jsonObjectForSplash.put("secret_key", secret_key);
                jsonObjectForSplash.put("current_app_version",version);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // One connection per screen instance: the first call creates and connects it, and
            // later calls reconnect only if it has dropped.
            if(meteorForAppVersion==null) {
                meteorForAppVersion = new Meteor(getApplicationContext(), UrlOfApi.webSOcketUrl);
                meteorForAppVersion.connect();
            }
            else
            {
                if(meteorForAppVersion.isConnected())
                {
                    // already connected, nothing to do
                }
                else
                    meteorForAppVersion.connect();
            }

            // Kept in a field so that removeCallbacksAndMessages(null) can drop every pending
            // check posted by earlier calls.
            if(versionHandler==null){
                versionHandler=new Handler();
            }

            // Create the Runnable object
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    // Runs three seconds after posting, which gives the connect call that long to
                    // succeed before the counter is charged.
                    if(meteorForAppVersion.isConnected())
                        {
                            meteorForAppVersion.call("storeAppVersionMethod", new Object[]{
                                    jsonObjectForSplash.toString()
                            }, new ResultListener() {
                                @Override
                                public void onSuccess(String s) {
                                    // Any reply closes the connection and drops pending checks, so
                                    // a check posted earlier cannot send the request again.
                                    meteorForAppVersion.disconnect();
                                    versionHandler.removeCallbacksAndMessages(null);
                                    try {
                                        JSONObject jsonResponse = new JSONObject(s);
                                        Log.i("AppVersionResponse", jsonResponse.toString());
                                        // The status is compared ignoring case; a status other
                                        // than Success or Fail changes nothing, and the spinner
                                        // keeps showing.
                                        if(jsonResponse.getString("status").equalsIgnoreCase("Success"))
                                        {
                                            progress.setVisibility(View.GONE);
                                            // store_status is optional; only "Inactive" stops the
                                            // user, with a dialog that closes only through Ok,
                                            // which finishes the screen.
                                            if(jsonResponse.has("store_status") &&
                                                    jsonResponse.getString("store_status").equalsIgnoreCase("Inactive"))
                                            {
                                                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SplashScreen.this);
                                                    alertDialogBuilder.setTitle("Alert");
                                                    alertDialogBuilder.setMessage("Your store has been deactivated. Please contact Parcelbee to get your account reactivated.").setCancelable(false)
                                                            .setPositiveButton("Ok",new DialogInterface.OnClickListener() {
                                                                public void onClick(DialogInterface dialog,int id) {
                                                                   finish();
                                                                }
                                                            });
                                                    AlertDialog alertDialog = alertDialogBuilder.create();
                                                    alertDialog.show();
                                            }
                                            else {
                                                Intent intent = new Intent(getApplicationContext(), MainActivityDummy.class);

                                                startActivity(intent);
                                                finish();
                                            }
                                        }else if(jsonResponse.getString("status").equalsIgnoreCase("Fail")){
                                            progress.setVisibility(View.GONE);
                                            // commit writes at once, so the next launch already
                                            // takes the not-signed-in branch.
                                            editor.putBoolean("signedIn", false);
                                            editor.commit();
                                            Intent intent = new Intent(SplashScreen.this, SignUpActivity.class);
                                            // Together these flags clear the task, leaving sign-up
                                            // as its only screen, so back does not return here.
                                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                                            startActivity(intent);
                                            finish();
                                        }

                                    } catch (JSONException e) {
                                        // A reply that isn't JSON or lacks "status" lands here; it
                                        // is only logged, and the screen stays as it is.
                                        e.printStackTrace();
                                    }

                                }
                                @Override
                                public void onError(String error, String reason, String details) {
                                    // A server error is not retried: the connection closes,
                                    // pending checks are dropped and the user sees a toast.
                                    meteorForAppVersion.disconnect();
                                    versionHandler.removeCallbacksAndMessages(null);
                                    showToast("Error connecting server");
                                }
                            });
                        }
                        else
                        {
                            storeAppVersionAttempts++;
                            // Once past the limit the counter returns to zero and nothing more is
                            // posted; the spinner and the screen stay, with the toast shown.
                            if(storeAppVersionAttempts>MAX_RECONNECT_ATTEMPTS) {
                                versionHandler.removeCallbacksAndMessages(null);
                                meteorForAppVersion.disconnect();
                                storeAppVersionAttempts = 0;
                                showToast("Failed to make a connection, please check your internet and try again!");
                            }
                            else{
                                // Retrying goes through splashFunction, which reconnects if needed
                                // and posts the next check three seconds later.
                                splashFunction();
                            }
                        }

                }
            };
            // Posted on the handler created on the thread that called splashFunction, so the check
            // runs on that thread.
            versionHandler.postDelayed(r,3000);
        }else {
            // Onboarding state lives in the separate "my_preferences" file, not in the default
            // preferences read in onCreate.
            SharedPreferences prefs = getSharedPreferences("my_preferences", MODE_PRIVATE);
            boolean onboarding_complete= prefs.getBoolean("onboarding_complete", false);
            if(!onboarding_complete) {
                Intent onboarding=new Intent(getApplicationContext(),OnBoardingScreen.class);
                startActivity(onboarding);
                finish();
            }
            else {
                // Uses the same task-clearing flags as the Fail branch, so sign-up starts a fresh
                // task.
                Intent i = new Intent(getApplicationContext(), SignUpActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
                finish();
            }
        }
    }
    /**
     * A short toast on this screen, used by the error and give-up paths of the version check.
     */
    private void showToast(String message){
        Toast.makeText(SplashScreen.this, message,
                Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Back from the location settings: the screen starts over with its location check.
        if (requestCode == 2) {
            recreate();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A pending check and its connection end with the screen.
        if (versionHandler != null) versionHandler.removeCallbacksAndMessages(null);
        if (meteorForAppVersion != null) meteorForAppVersion.disconnect();
    }
    @Override
    public void onRequestPermissionsResult(int requestCode,@NonNull String[] permissions,@NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case 1: {
                // If request is cancelled, the result arrays are empty. Either permission is
                // enough, as in onCreate.
                if (grantResults.length > 0
                        && (grantResults[0] == PackageManager.PERMISSION_GRANTED || grantResults[1]==PackageManager.PERMISSION_GRANTED)) {
                    // permission was granted
                    splashFunction();

                } else {
                    // The check above reads grantResults[1], which relies on onCreate requesting
                    // exactly two permissions, fine before coarse. This branch runs when neither
                    // was granted or the request was cancelled, and Ok closes the screen.
                    AlertDialog.Builder alertDialogBuilder=new AlertDialog.Builder(this);
                    alertDialogBuilder.setTitle("Alert");
                    alertDialogBuilder.setMessage("Location request must be granted before you enter the application.Please restart the app and grant the permission to continue.").setCancelable(false)
                            .setPositiveButton("Ok",new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,int id) {
                                    finish();
                                }
                            });
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                }
                return;
            }
        }
    }

}
