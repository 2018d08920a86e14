package shop.app.quickliBusiness.Receivers;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GcmListenerService;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

import shop.app.quickliBusiness.DatabaseHelper.DatabaseHelperClass;
import shop.app.quickliBusiness.R;

/**
 * Turns incoming push messages into a system notification, a stored notification row and a bumped
 * unread counter.
 */
public class MyGcmListenerService extends GcmListenerService {

    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    /**
     * Kept as a field, so if a bundle has no "gcm" entry the previous message may be reused.
     */
    String mesg;

    /**
     * Called when message is received.
     * @param from SenderID of the sender.
     * @param data Data bundle containing message data as key/value pairs.
     */
    @Override
    public void onMessageReceived(String from, Bundle data) {

        super.onMessageReceived(from, data);
        // With a null bundle, mesg stays as before and generateNotification still runs; any
        // failure there is caught below.
        if(data!=null)
        {
            try {
                mesg = data.getString("gcm");
            }catch(Exception e)
            {
                e.printStackTrace();
            }

        }
        try {
            generateNotification(mesg);
        } catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Expects message to be JSON with a "message" string; parsing or a missing key throws, and the
     * caller swallows it, so nothing is shown or stored.
     */
    private void generateNotification(String message) throws Exception {
        // The app's default preferences, through this service, so a push is kept also when the
        // main screen is not open.
        sharedPreferences= PreferenceManager.getDefaultSharedPreferences(this);
        editor=sharedPreferences.edit();
       String notifsMessage;
            JSONObject notifsData;

        notifsData= new JSONObject(message);
        notifsMessage=notifsData.getString("message");
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this)
                        .setLargeIcon(BitmapFactory.decodeResource(getApplicationContext().getResources(),
                                R.drawable.storeicon))
                        .setSmallIcon(R.drawable.quickli_notificationbar)
                        .setContentTitle("Quickli")
                        .setContentText(notifsMessage)
                        .setAutoCancel(true)
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(notifsMessage));



        NotificationManager notificationManager =
                (NotificationManager)  getSystemService(Context.NOTIFICATION_SERVICE);
        // A random id in 0..9999 keeps separate pushes as separate notifications instead of
        // replacing one another; two pushes can still collide and overwrite.
        Random random=new Random();
        int numberRandom=random.nextInt(10000);
        notificationManager.notify(numberRandom, notificationBuilder.build());


            // Date is stored as text like "05-Mar-2024", using the device's default locale for the
            // month name.
            String date = new SimpleDateFormat("dd-MMM-yyyy").format(new Date());
            DatabaseHelperClass.getInstance(getApplicationContext()).addNotification(notifsMessage, date);
            // Counter starts at 0 when absent and grows by one per stored notification; commit
            // writes synchronously. NotifsReceiver locks the same preferences object for its
            // update.
            synchronized (sharedPreferences) {
                editor.putInt("notificationCount", sharedPreferences.getInt("notificationCount", 0) + 1);
                editor.commit();
            }





    }
}
