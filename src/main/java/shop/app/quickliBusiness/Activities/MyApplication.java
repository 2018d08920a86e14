package shop.app.quickliBusiness.Activities;

import android.app.Application;
import android.content.Context;

/**
 * Application class; keeps the application context so helpers without a caller context (Utils)
 * can reach system services.
 */
public class MyApplication extends Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set once when the process starts, before any activity is created.
        MyApplication.context = getApplicationContext();
    }

    /**
     * Returns null if read before onCreate has run; after that, the same application context for
     * the whole process.
     */
    public static Context getAppContext() {
        return MyApplication.context;
    }
}
