package shop.app.quickliBusiness;

import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import shop.app.quickliBusiness.Data.UrlOfApi;
import standin.StandInServer;

/** Shared test support: the server stand-in, waiting for its replies, a signed-in store. */
public class AppTestSupport {

    /** Starts a server stand-in and points the app's two address fields at it. */
    public static StandInServer startServer() {
        StandInServer server = StandInServer.start();
        // Both address fields are static, so the server must be installed before any activity
        // reads them. Each call replaces them for everything that runs afterwards.
        UrlOfApi.RootUrl = server.rootUrl();
        UrlOfApi.webSOcketUrl = server.webSocketUrl();
        return server;
    }

    /**
     * Runs the main looper, moving its clock with real time, until the condition holds; fails after
     * 20 s of real time.
     */
    public static void waitUntil(BooleanSupplier condition) {
        // The deadline is in wall-clock time because the server answers on other threads, and the
        // looper clock does not reflect them.
        long deadline = System.currentTimeMillis() + 20000;
        while (true) {
            // This runs posted callbacks and moves the looper clock 50 ms so delayed handlers
            // fire. The condition is checked only after idling, so even an already true condition
            // costs one idle.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("condition not met within 20 s");
            }
            try {
                // Each round moves the looper 50 ms and then sleeps 50 ms, which keeps the looper
                // clock in step with real time while replies arrive.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Creates a store in the server, signs it in and writes what VerifyAccountActivity writes on a
     * successful sign-in. Returns the store id.
     */
    public static String signIn(StandInServer server, String phone, double balance) {
        server.createStore(phone, "Test Store", balance);
        try {
            // getString throws on a missing key, and commit runs only at the end, so a reply
            // missing a field writes nothing.
            JSONObject r = new JSONObject(server.signInStore(phone));
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(
                    RuntimeEnvironment.getApplication()).edit();
            // These keys are copied under the same name; the ones below are renamed or derived.
            String[] same = {"phone1", "phone2", "phone3", "phone4", "email", "unsubscribed_sms_transaction",
                    "unsubscribed_sms_marketing", "unsubscribed_sms_alert", "city", "state", "store_id", "price_per_kg",
                    "price_per_km", "latitude", "longitude", "delivery_amount", "store_name", "phone"};
            for (String key : same) {
                editor.putString(key, r.getString(key));
            }
            editor.putString("randomPick", r.getString("random_pickup"));
            editor.putString("phoneStore", "tel:" + r.getString("phone"));
            editor.putString("SecretKey", r.getString("secret_key"));
            editor.putString("regidLogin", "");
            editor.putString("contactNoAtLogin", phone);
            editor.putBoolean("signedIn", true);
            editor.putBoolean("verify_account", false);
            editor.putBoolean("verify_password", false);
            // A literal "undefined" from the server is stored as an empty address; area gets the
            // same treatment below.
            editor.putString("addressStore", r.getString("address").equalsIgnoreCase("undefined") ? "" : r.getString("address"));
            editor.putString("areastore", r.getString("area").equalsIgnoreCase("undefined") ? "" : r.getString("area"));
            // commit, not apply, so the session is on disk before the splash screen reads it.
            editor.commit();
            return r.getString("store_id");
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }
}
