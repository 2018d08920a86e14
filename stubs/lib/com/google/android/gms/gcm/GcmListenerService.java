// Stand-in for Google Play services GcmListenerService: a started service whose start intent is a
// push message; its extras are handed to onMessageReceived(from, data) ("from" = the sender),
// then the service stops.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

public abstract class GcmListenerService extends Service {

    private static final String TAG = "GcmListenerService";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getExtras() != null) {
            Bundle data = intent.getExtras();
            String from = data.getString("from");
            data.remove("from");
            // Called on the main thread here; the library calls it on a worker thread.
            onMessageReceived(from, data);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    /** Subclasses handle the message; this logs it. */
    public void onMessageReceived(String from, Bundle data) {
        Log.d(TAG, "message from " + from + ": " + data);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
