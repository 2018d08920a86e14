// Stand-in for Google Play services GooglePlayServicesNotAvailableException: the wanted service
// (here: the place picker screen) is not present on the device.
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {

    /**
     * Takes a message, where the library's constructor takes an error code.
     */
    public GooglePlayServicesNotAvailableException(String message) {
        super(message);
    }
}
