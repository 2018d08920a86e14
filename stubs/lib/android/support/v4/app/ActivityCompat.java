// Stand-in for support-v4 ActivityCompat: the permission request over the platform call
// (checkSelfPermission is inherited from ContextCompat).
package android.support.v4.app;

import android.app.Activity;
import android.support.v4.content.ContextCompat;

public class ActivityCompat extends ContextCompat {

    protected ActivityCompat() {
    }

    /** The answer arrives in activity.onRequestPermissionsResult(requestCode, ...). */
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
