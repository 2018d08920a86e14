package shop.app.quickliBusiness.Receivers;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.WakefulBroadcastReceiver;

import java.text.SimpleDateFormat;
import java.util.Date;

import shop.app.quickliBusiness.DatabaseHelper.DatabaseHelperClass;

/**
 * Records a broadcast notification and increments the same "notificationCount" counter the push
 * service uses.
 */
public class NotifsReceiver extends WakefulBroadcastReceiver {
    String notifsDesription;

    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;

    @Override
    public void onReceive(Context context, Intent intent) {
        sharedPreferences= PreferenceManager.getDefaultSharedPreferences(context);
        editor=sharedPreferences.edit();
        try{
            // A broadcast without a "data" bundle or an alert stores and counts nothing.
            notifsDesription = intent.getBundleExtra("data").getString("alert");

        } catch (Exception e){
            e.printStackTrace();
            return;
        }
        if (notifsDesription == null) {
            return;
        }

            // Same "dd-MMM-yyyy" text format as MyGcmListenerService, keeping both sources' rows
            // consistent.
            String date = new SimpleDateFormat("dd-MMM-yyyy").format(new Date());
            DatabaseHelperClass.getInstance(context).addNotification(notifsDesription, date);

            // The push service bumps the same counter from its own thread; both lock the shared
            // preferences object, so neither update is lost.
            synchronized (sharedPreferences) {
                editor.putInt("notificationCount", sharedPreferences.getInt("notificationCount", 0) + 1);
                editor.commit();
            }
        }

    }
