package com.razorpay;

import android.util.Log;

/**
 * Checkout analytics: logs the pages and events of the checkout screen.
 */
final class Segment {

    private static final String TAG = "Segment";

    /**
     * Writes only to the Android log under the tag Segment.
     */
    static void trackPage(String name, String url) {
        Log.i(TAG, "page " + name + " " + url);
    }

    static void trackEvent(String event) {
        Log.i(TAG, "event " + event);
    }
}
