// Stand-in for the Citrus payments SDK wallet call: answers the bound user's saved cards as
// {"paymentOptions":[{"number","token","type"}]}.
package com.citrus.asynch;

import android.app.Activity;
import android.os.AsyncTask;

import com.citrus.mobile.Callback;
import com.citrus.mobile.User;

public class GetWallet extends AsyncTask<Void, Void, String> {

    private final Activity activity;
    private final Callback callback;

    public GetWallet(Activity activity, Callback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    protected String doInBackground(Void... params) {
        return "{\"paymentOptions\":" + User.store(activity).getString("paymentOptions", "[]") + "}";
    }

    @Override
    protected void onPostExecute(String response) {
        callback.onTaskexecuted(response, "");
    }
}
