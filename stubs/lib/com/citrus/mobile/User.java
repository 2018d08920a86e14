// Stand-in for the Citrus payments SDK User: tells whether a user has been bound on this install
// (by Binduser); the binding and the saved cards live in the SDK's own preferences file.
package com.citrus.mobile;

import android.content.Context;
import android.content.SharedPreferences;

public class User {

    public static SharedPreferences store(Context context) {
        return context.getSharedPreferences("citrus_sdk", Context.MODE_PRIVATE);
    }

    public static boolean isUserLoggedIn(Context context) {
        return !store(context).getString("email", "").equals("");
    }
}
