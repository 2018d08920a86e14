/*
 * Handles a click on the checkout cancel alert by recording an analytics event, clearing the
 * activity's result message, and only then reporting the cancellation to the activity.
 */
package com.razorpay;

import android.content.DialogInterface;

/**
 * Checkout Cancel Alert click listener.
 */
final class CheckoutCancelListener implements DialogInterface.OnClickListener {
    private CheckoutActivity activity;

    /**
     * Constructor
     * @param activity CheckoutActivity instance.
     */
    CheckoutCancelListener(CheckoutActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Segment.trackEvent("AlertDialog Cancel");
        activity.setResultMessage("");
        activity.onCancelled();
    }
}
