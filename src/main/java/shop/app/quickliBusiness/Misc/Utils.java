/*
 * Holds constant keys and result codes used to exchange location results, plus a check for whether
 * the device has a connected network. It reads connectivity through the application context held
 * by MyApplication, so it needs no caller context.
 */
package shop.app.quickliBusiness.Misc;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import shop.app.quickliBusiness.Activities.MyApplication;

public class Utils {
    /**
     * Two result codes tell outcomes apart: 0 means success and 1 means failure. Each string key
     * is PACKAGE_NAME plus a suffix, so RECEIVER becomes "com.sample.demo.maplocation.RECEIVER".
     */
    public class LocationConstants
    {
        public static final int SUCCESS_RESULT = 0;

        public static final int FAILURE_RESULT = 1;

        public static final String PACKAGE_NAME = "com.sample.demo.maplocation";

        public static final String RECEIVER = PACKAGE_NAME + ".RECEIVER";

        public static final String RESULT_DATA_KEY = PACKAGE_NAME +
                ".RESULT_DATA_KEY";

        public static final String LOCATION_DATA_EXTRA = PACKAGE_NAME +
                ".LOCATION_DATA_EXTRA";

        public static final String LOCATION_DATA_AREA = PACKAGE_NAME +
                ".LOCATION_DATA_AREA";
        public static final String  LOCATION_DATA_CITY= PACKAGE_NAME +
                ".LOCATION_DATA_CITY";
        public static final String LOCATION_DATA_STREET = PACKAGE_NAME +
                ".LOCATION_DATA_STREET";
    }
    /**
     * Returns true only when an active network exists and reports itself connected. With no active
     * network, getActiveNetworkInfo returns null and the result is false.
     */
    public static boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) MyApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

}
