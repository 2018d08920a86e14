// Stand-in for the Citrus payments SDK Savecard: stores the card in the bound user's wallet
// (masked number, a token for later payments, type) and answers "card saved successfully!".
package com.citrus.asynch;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.citrus.card.Card;
import com.citrus.mobile.Callback;
import com.citrus.mobile.User;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/**
 * Keeps the wallet in local preferences with a random token instead of on Citrus's servers; expiry
 * and CVV are not stored.
 */
public class Savecard extends AsyncTask<Card, Void, String> {

    private final Activity activity;
    private final Callback callback;
    private String error = "";

    public Savecard(Activity activity, Callback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    protected String doInBackground(Card... cards) {
        SharedPreferences store = User.store(activity);
        try {
            JSONArray options = new JSONArray(store.getString("paymentOptions", "[]"));
            options.put(new JSONObject().put("number", cards[0].getMaskedNumber())
                    .put("token", UUID.randomUUID().toString().replace("-", ""))
                    .put("type", cards[0].getType()));
            store.edit().putString("paymentOptions", options.toString()).commit();
            return "card saved successfully!";
        } catch (JSONException e) {
            error = e.getMessage();
            return "";
        }
    }

    @Override
    protected void onPostExecute(String response) {
        callback.onTaskexecuted(response, error);
    }
}
