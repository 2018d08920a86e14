// Stand-in for Google Play services GoogleCloudMessaging: the scope a push token is requested for.
package com.google.android.gms.gcm;

public class GoogleCloudMessaging {

    public static final String INSTANCE_ID_SCOPE = "GCM";
}
