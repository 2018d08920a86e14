// Stand-in for the Citrus payments SDK Binduser: binds the user (email, mobile) to this install,
// after which User.isUserLoggedIn is true, and reports to the callback.
package com.citrus.asynch;

import android.app.Activity;
import android.os.AsyncTask;

import com.citrus.mobile.Callback;
import com.citrus.mobile.User;

public class Binduser extends AsyncTask<String, Void, String> {

    private final Activity activity;
    private final Callback callback;

    public Binduser(Activity activity, Callback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    protected String doInBackground(String... params) {
        User.store(activity).edit().putString("email", params[0]).putString("mobile", params[1]).commit();
        return "User bound successfully";
    }

    @Override
    protected void onPostExecute(String response) {
        callback.onTaskexecuted(response, "");
    }
}
