package com.razorpay;

import android.app.Fragment;
import android.content.Intent;

/**
 * Opens the checkout screen for an amount. The opener gets the outcome in onActivityResult:
 * RESULT_OK with "payment_id", RESULT_CANCELED when the user cancelled, or ERROR_CODE with
 * "error_description".
 */
public class Checkout {

    public static final int ERROR_CODE = 2;
    public static final int REQUEST_CODE = 7001;

    public static void open(Fragment opener, String amount) {
        Intent intent = new Intent(opener.getActivity(), CheckoutActivity.class);
        intent.putExtra("amount", amount);
        // The opener's onActivityResult receives the result under REQUEST_CODE; the amount travels
        // as a string extra.
        opener.startActivityForResult(intent, REQUEST_CODE);
    }
}
