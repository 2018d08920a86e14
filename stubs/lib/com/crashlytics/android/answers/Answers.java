// Stand-in for Crashlytics Answers: custom events are recorded to the log.
package com.crashlytics.android.answers;

import android.util.Log;

public class Answers {

    private static final Answers instance = new Answers();

    public static Answers getInstance() {
        return instance;
    }

    public void logCustom(CustomEvent event) {
        Log.i("Answers", "custom event: " + event);
    }
}
