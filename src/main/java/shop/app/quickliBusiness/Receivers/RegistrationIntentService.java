/*
 * Fetches a push registration token from the instance ID service and, if the stored preferences
 * mark the user as signed in, sends it to the server. onHandleIntent gets the token, and
 * sendRegTokenToServer builds a JSON payload with the store id and secret key. That payload goes
 * out on a Meteor method call over its own connection, which closes in either callback. If token
 * retrieval throws an IOException, the trace is printed and nothing is sent.
 */
package shop.app.quickliBusiness.Receivers;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import im.delight.android.ddp.ResultListener;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import shop.app.quickliBusiness.Data.UrlOfApi;
import shop.app.quickliBusiness.Misc.Meteor;

public class RegistrationIntentService extends IntentService {

    private static final String TAG = "RegIntentService";

    public RegistrationIntentService() {
        super(TAG);
    }

    /**
     * IntentService runs this on a worker thread, so the blocking token request does not stall the
     * main thread.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        String token=null;
        try {
            // Initially this call goes out to the network to retrieve the token, subsequent calls
            // are local.
            InstanceID instanceID = InstanceID.getInstance(this);
            boolean isTokenInDatabase = false;
            if (!isTokenInDatabase) {
                token = instanceID.getToken("YOUR_GCM_SENDER_ID", GoogleCloudMessaging.INSTANCE_ID_SCOPE,
                        null);
            }else{
                Log.i("GCM", "token already registered with token" + token);
            }

            // Only hand the token over once the user is signed in.
            if (sharedPreferences.getBoolean("signedIn",false)) {

                  sendRegTokenToServer(token);

            }

        } catch (IOException e) {
            // Since the send comes after getToken in the same try block, a failed fetch skips the
            // send entirely.
            e.printStackTrace();

        }
    }

    /**
     * Sends the token with the store's id and key through updateRegIdMethod. The call waits in
     * Meteor until the connection is up; the reply is only logged.
     */
    private void sendRegTokenToServer(final String token){
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        JSONObject updateRegIdJson = new JSONObject();
        try {
            // The store id and secret key come from the same default preferences. A missing key is
            // sent as an empty string rather than left out.
            updateRegIdJson.put("store_id", sharedPreferences.getString("store_id", ""));
            updateRegIdJson.put("secret_key", sharedPreferences.getString("SecretKey", ""));
            updateRegIdJson.put("regid", token);
        } catch (JSONException e) {
            // If a put fails, the payload keeps only the fields set before the failure, and the
            // call still goes out with it.
            e.printStackTrace();
        }
        // Each send makes a new Meteor client on the websocket URL and connects it before the
        // method call is queued.
        final Meteor updateRegIdMeteor = new Meteor(getApplicationContext(), UrlOfApi.webSOcketUrl);
        updateRegIdMeteor.connect();
        updateRegIdMeteor.call("updateRegIdMethod", new Object[]{updateRegIdJson.toString()}, new ResultListener() {
            @Override
            public void onSuccess(String result) {
                // The connection opened above is closed on success here and on error below, so no
                // socket outlives one call.
                updateRegIdMeteor.disconnect();
                Log.i(TAG, "updateRegIdMethod: " + result);
            }

            @Override
            public void onError(String error, String reason, String details) {
                updateRegIdMeteor.disconnect();
                Log.e(TAG, "updateRegIdMethod: " + reason + ", " + details);
            }
        });
    }
}
