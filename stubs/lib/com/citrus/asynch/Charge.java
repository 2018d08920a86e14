// Stand-in for the Citrus payments SDK charge of a bill, with a card or with a saved card's token
// and CVV. Billing: every charge answers unpaid (the error "Payment failed") unless a test's own
// call to setPaid(true) says the gateway took the money.
package com.citrus.asynch;

import android.os.AsyncTask;

import com.citrus.card.Card;
import com.citrus.mobile.Callback;

import org.json.JSONException;
import org.json.JSONObject;

public class Charge extends AsyncTask<Void, Void, String> {

    private static volatile boolean paid;

    private final String bill;
    private final String paidWith;
    private final Callback callback;
    private String error = "";

    public Charge(String bill, Card card, Callback callback) {
        this.bill = bill;
        this.paidWith = card.getMaskedNumber();
        this.callback = callback;
    }

    public Charge(String bill, String token, String cvv, Callback callback) {
        this.bill = bill;
        this.paidWith = token;
        this.callback = callback;
    }

    public static void setPaid(boolean paid) {
        Charge.paid = paid;
    }

    @Override
    protected String doInBackground(Void... params) {
        try {
            JSONObject signed = new JSONObject(bill);
            if (!paid) {
                error = "Payment failed";
                return "";
            }
            return new JSONObject().put("TxStatus", "SUCCESS").put("TxId", signed.getString("merchantTxnId"))
                    .put("amount", signed.getJSONObject("amount").getString("value")).put("paidWith", paidWith).toString();
        } catch (JSONException e) {
            error = "Invalid bill";
            return "";
        }
    }

    @Override
    protected void onPostExecute(String response) {
        callback.onTaskexecuted(response, error);
    }
}
