// Stand-in for support-v4 ContextCompat: the permission check over the platform call.
package android.support.v4.content;

import android.content.Context;

public class ContextCompat {

    protected ContextCompat() {
    }

    /** PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED for this app. */
    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
