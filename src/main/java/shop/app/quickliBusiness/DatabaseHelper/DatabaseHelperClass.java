package shop.app.quickliBusiness.DatabaseHelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps one table of notification rows; obtain it through getInstance so all callers share one
 * helper.
 */
public class DatabaseHelperClass extends SQLiteOpenHelper {

    //version number to upgrade database version
    //each time if you Add, Edit table, you need to change the
    //version number.
    private static final int DATABASE_VERSION = 2;

    // Database Name
    private static final String DATABASE_NAME = "notifications";

    // Notifications table name
    private static final String NOTIFS_TABLE = "notification_content";


    // Notifications Table Columns names
    private static final String _ID = "id";
    private static final String _VALUE = "notifs_desc";
    private static final String _DATE = "date";

    private static DatabaseHelperClass sInstance;

    private static String TAG = "DatabaseHelper";

    public DatabaseHelperClass(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Synchronized so two threads can't each create a helper; the first caller's context is the
     * one kept.
     */
    public static synchronized DatabaseHelperClass getInstance(Context context) {

        // Use the application context, which will ensure that you
        // don't accidentally leak an Activity's context.
        if (sInstance == null) {
            sInstance = new DatabaseHelperClass(context.getApplicationContext());
        }
        return sInstance;
    }


    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {
        // An INTEGER PRIMARY KEY column aliases the rowid, so inserts that omit id get one
        // assigned automatically.
        String CREATE_CONTACTS_TABLE = "CREATE TABLE " + NOTIFS_TABLE + "(" + _ID + " INTEGER PRIMARY KEY," + _VALUE + " TEXT," + _DATE + " TEXT" + ")";
        db.execSQL(CREATE_CONTACTS_TABLE);
    }


    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        // Any version bump drops the table, so every stored notification is lost on upgrade.
        db.execSQL("DROP TABLE IF EXISTS " + NOTIFS_TABLE);

        // Create tables again
        onCreate(db);
    }


    // code to add a new notification; the methods are synchronized, so the close below never
    // falls under another caller using the shared connection
    public synchronized void addNotification(String notificationContent, String date) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(_VALUE, notificationContent); // Notification text
        values.put(_DATE, date);

        // Inserting Row
        db.insert(NOTIFS_TABLE, null, values);
        Log.i(TAG + "added", notificationContent);
        // Closes the shared connection; the next getWritableDatabase or getReadableDatabase call
        // reopens it.
        db.close(); // Closing database connection
    }

    // code to get all notifications in a list
    public synchronized List<NotifsModel> getAllNotifications() {
        List<NotifsModel> notifsList = new ArrayList<NotifsModel>();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + NOTIFS_TABLE;

        // SELECT * returns columns in table order, so indexes 0, 1 and 2 below mean id, text and
        // date.
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                // Adding notification to list
                Integer id = cursor.getInt(0);
                String notificationContent = cursor.getString(1);
                String date = cursor.getString(2);
                NotifsModel notifsModelObj = new NotifsModel();
                notifsModelObj.setId(id);
                notifsModelObj.setNotifsDescription(notificationContent);
                notifsModelObj.setDate(date);
                notifsList.add(notifsModelObj);
                Log.i("DB: ", "content" + cursor.getString(0) + ":" + cursor.getString(1) + ":" + (cursor.getString(2)));

            } while (cursor.moveToNext());
        }
        cursor.close();


        // return notification list
        return notifsList;
    }

    // Deleting single notification
    public synchronized void deleteNotifs(int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        // The id is passed as a bound argument, so if no row matches, nothing is deleted and
        // no error is raised.
        db.delete(NOTIFS_TABLE, _ID + " = ?",
                new String[]{String.valueOf(id)});

        Log.i("DB", "value deleted with id: " + String.valueOf(id));
    }

    // Get notifications Count
    public synchronized int getNotificationCount() {
        String countQuery = "SELECT  * FROM " + NOTIFS_TABLE;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        // Counts by reading every row into the cursor, not with COUNT(*).
        int notifsCount = cursor.getCount();
        cursor.close();
        Log.i("Cursor count", String.valueOf(notifsCount));
        // return count

        return notifsCount;
    }

}
